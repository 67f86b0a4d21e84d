package kd.hr.hdm.common.parttime.util;

/**
 * 批量兼职单查询字段
 */
public class ParttimePageHelperUtil {

    /**
     * 批量兼职列表统计人数所需字段：单据与分录的兼职状态
     */
    public static final String BATCHQUERYFIELD = "id,entryentity.id,entryentity.parttimestatus";
}
