/*
 * Functional interface that takes three arguments and returns nothing.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

/**
 * 三参数消费者
 */
@FunctionalInterface
public interface HdmConsumer<T, U, V> {

    void accept(T t, U u, V v);
}
