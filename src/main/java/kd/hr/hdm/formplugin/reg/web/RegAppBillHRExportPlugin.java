/*
 * For the probation-completion application bill export, limits the change-action reference
 * (affaction in hpfs_chgaction) to the ids ChgActionUtils reports as enabled for hdm_regbasebill.
 * These ids replace any filters already set.
 */
package kd.hr.hdm.formplugin.reg.web;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 转正申请单导出插件
 *
 */
public class RegAppBillHRExportPlugin implements HRExportPlugin {

    /**
     * 设置引用过滤条件事件
     * 变动操作只取转正业务可用的变动操作
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())){
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_regbasebill");
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());

        }

    }
}
