/*
 * Holds the query field list used to count people on batch regularization list pages; the class
 * cannot be instantiated.
 */
package kd.hr.hdm.common.reg.util;

/**
 * 转正页面的查询字段
 */
public class RegPageHelperUtil {

    /**
     * 批量转正单列表统计人数时查询的字段：分录的转正业务状态
     */
    public static final String BATCHQUERYFIELD = "id,entryentity.regstatus";

    private RegPageHelperUtil() {
    }
}
