/*
 * Delegates to the platform CodeRuleServiceHelper.getNumber with the entity number, the bill and a
 * null third argument, and returns that number unchanged.
 */
package kd.hr.hdm.business.domain.reg.exteral.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hdm.business.domain.reg.exteral.IRegBillCodeService;

public class RegBillCodeServiceImpl implements IRegBillCodeService {

    public static final RegBillCodeServiceImpl INSTANCE = new RegBillCodeServiceImpl();

    @Override
    public String getCodeByCodeRule(String entityNumber, DynamicObject bill) {
        return CodeRuleServiceHelper.getNumber(entityNumber, bill, null);
    }
}
