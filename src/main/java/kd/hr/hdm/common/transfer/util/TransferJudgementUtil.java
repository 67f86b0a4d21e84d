package kd.hr.hdm.common.transfer.util;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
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
}
