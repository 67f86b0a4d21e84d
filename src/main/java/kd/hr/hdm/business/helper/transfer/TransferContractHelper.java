/*
 * Queries hspm_contractinfo for the labour contracts of one employee and one assignment that are
 * in force on a given day. It returns only the id, number and date fields.
 */
package kd.hr.hdm.business.helper.transfer;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调动劳动合同帮助类
 */
public final class TransferContractHelper {

    private TransferContractHelper() {
    }

    /**
     * 查询员工任职在某日生效的劳动合同（开始日期不晚于该日，结束日期为空或不早于该日）；日期为空取当天
     */
    public static DynamicObject[] queryInEffectContracts(long employeeId, long assignmentId, Date date) {
        // The current time is used when no date is given.
        Date effectDate = date == null ? new Date() : date;
        QFilter filter = new QFilter("employee", "=", employeeId)
            .and(new QFilter("assignment", "=", assignmentId))
            .and(new QFilter("startdate", "<=", effectDate))
            .and(new QFilter("enddate", "is null", null).or(new QFilter("enddate", ">=", effectDate)));
        return new HRBaseServiceHelper("hspm_contractinfo").query("id,number,startdate,enddate", new QFilter[]{filter});
    }
}
