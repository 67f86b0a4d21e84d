/*
 * Hooks into the import of part-time application bills. The affaction reference is limited to the
 * change actions enabled for hdm_parttimeapplybill, which keeps imported rows in line with the
 * export plugin's filter. Before the save operation runs, the import is marked by setting the
 * variable source to hr_import on the operation options.
 */
package kd.hr.hdm.formplugin.parttime.impt;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 兼职申请单列表-数据导入
 *
 */
public class ParttimeApplyListImportPlugin implements HRImportPlugin {

    /**
     * 跨公司兼职
     */
    private static final String CROSS_COMPANY_PARTTIME = "101480_S";

    private static final Log LOG = LogFactory.getLog(ParttimeApplyListImportPlugin.class);

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 兼职申请列表-异动类型过滤
        if ("affaction".equals(args.getFieldId())
                && "hpfs_chgaction".equals(args.getBaseDataName())) {
            // The same id-in filter as the export side, so a change action that is not enabled for
            // this bill type cannot be resolved during import.
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_parttimeapplybill");
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Takes the first value of the options map and sets the variable on that one only. If the
        // map is empty, get() throws NoSuchElementException, so at least one operate option is
        // needed here.
        OperateOption operateOption = args.getOperateOptions().values().stream().findFirst().get();
        operateOption.setVariableValue("source", "hr_import");
    }
}
