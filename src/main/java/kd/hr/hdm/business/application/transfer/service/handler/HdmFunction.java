/*
 * Functional interface that maps three arguments to one result.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

/**
 * 三参数函数
 */
@FunctionalInterface
public interface HdmFunction<T, U, V, R> {

    R apply(T t, U u, V v);
}
