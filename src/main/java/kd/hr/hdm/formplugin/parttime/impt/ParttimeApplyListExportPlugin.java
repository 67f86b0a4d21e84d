/*
 * Narrows the change actions that an exported part-time application list may reference in its
 * affaction field. It lists the actions enabled for the hdm_parttimeapplybill entity and passes
 * their ids as an id-in filter to the reference lookup.
 */
package kd.hr.hdm.formplugin.parttime.impt;

import java.util.List;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 兼职申请列表-数据导出
 *
 */
public class ParttimeApplyListExportPlugin extends AbstractListPlugin implements HRExportPlugin {


    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 兼职申请列表-异动类型过滤
        if ("affaction".equals(args.getFieldId())
                && "hpfs_chgaction".equals(args.getBaseDataName())) {
            // Other fields, and affaction lookups against any other base data, fall through with
            // no filter set by this plugin.
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_parttimeapplybill");
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }
    }
}
