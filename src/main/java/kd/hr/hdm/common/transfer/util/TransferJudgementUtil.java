/*
 * Reusable predicates for transfer bills and pages. One stage check decides which approval status
 * an approval result updates, three equality tests check the page's operation status, and a
 * factory builds a blankness test for one model field.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.function.Predicate;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;

/**
 * 调动单判断
 */
public class TransferJudgementUtil {

    /**
     * 单据未进入转入阶段时，审批结果更新到转出审批状态
     */
    public static final Predicate<DynamicObject> whetherUpdateOutStatsu =
        bill -> !TransferStageEnum.TWO.getName().equals(bill.getString("transferstage"));

    /**
     * 页面以新增状态打开
     */
    public static final Predicate<OperationStatus> ADDNEW = status -> OperationStatus.ADDNEW == status;

    /**
     * 页面以修改状态打开
     */
    public static final Predicate<OperationStatus> EDIT = status -> OperationStatus.EDIT == status;

    /**
     * 页面以查看状态打开
     */
    public static final Predicate<OperationStatus> VIEW = status -> OperationStatus.VIEW == status;

    /**
     * 多语言文本字段当前语言的值为空
     */
    public static Predicate<IDataModel> ormLocalValueIsNull(String field) {
        return model -> {
            Object value = model.getValue(field);
            // A multilingual value is judged only by its text in the current language, so a value
            // filled in another language still counts as blank.
            if (value instanceof ILocaleString) {
                return HRStringUtils.isBlank(((ILocaleString) value).getLocaleValue());
            }
            // Other values are judged by their string form, and null counts as blank.
            return value == null || HRStringUtils.isBlank(value.toString());
        };
    }
}
