/*
 * Declares generation of a new bill number from an entity's coding rule; getInstance returns the
 * shared implementation.
 */
package kd.hr.hdm.business.domain.reg.exteral;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.exteral.impl.RegBillCodeServiceImpl;

/**
 * 转正单编码规则
 */
public interface IRegBillCodeService {

    static IRegBillCodeService getInstance() {
        return RegBillCodeServiceImpl.INSTANCE;
    }

    /**
     * 按单据的编码规则取一个新编号
     */
    String getCodeByCodeRule(String entityNumber, DynamicObject bill);
}
