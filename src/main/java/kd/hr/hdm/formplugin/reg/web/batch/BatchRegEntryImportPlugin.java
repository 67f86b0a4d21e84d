/*
 * Hooks into the multi-entry import of the batch registration bill at four points: reference
 * lookup, validator setup, and before and after rows are written back. Employee lookups on
 * bb_em_tid are narrowed to current, hired employees with a primary assignment, and blocked
 * entirely outside an import. Change-action lookups are limited to actions enabled for
 * hdm_regbasebill. Six custom validators are registered using the bill's org and primary key. Rows
 * with regcomment id 1020 lose two fields before backfill, and the batch-reg service completes the
 * entries afterwards before the grid is refreshed.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.domain.reg.repository.RegEmployeeQueryRepository;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBatchCrossValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBillUniqueValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegEntryDuplicateValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegEntryErmanFileValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegEntryMustInputValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegLicenseValidator;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 批量新增分录导入插件
 */
public class BatchRegEntryImportPlugin implements HREntryImportPlugin {
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        //对于人员字段的过滤
        if ("bb_em_tid".equals(args.getFieldId()) && args.getBaseDataName().contains("hrpi_employee")) {
            // Copies the incoming filters into a new mutable list so the extra conditions are
            // appended to the existing ones rather than replacing them.
            List<QFilter> filterList = Lists.newArrayList(args.getFilters());
            if (!args.isImportInvoke()) {
                //非导入的场景，抛给人员基础资料一个不可能满足的条件
                filterList.add(new QFilter("1", "=", 2));
                args.setFilters(filterList.toArray(new QFilter[0]));
                return;
            }
            // 有任职信息（主任职）
            QFilter primaryFilter = new QFilter("hrpi_assignment.isprimary", "=", "1");
            // 在职
            QFilter isHireFilter = new QFilter("hrpi_empentrel.ishired", "=", "1");
            filterList.add(primaryFilter);
            filterList.add(isHireFilter);
            //最新版本
            filterList.add(RegEmployeeQueryRepository.IS_CURR_FILTER);
            args.setFilters(filterList.toArray(new QFilter[0]));
        } else if ("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())){
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_regbasebill");
            // Unlike the employee branch, this replaces any filters already on the args with a
            // single id-in filter.
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        //初始化校验规则
        long org = ((DynamicObject)args.getDataModel().getValue("org")).getLong("id");
        // The org cast assumes the header org is filled; a null org would throw before any
        // validator is registered. Only the org id is handed to the employment file validator.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("org", org);
        //业务必填项校验
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegEntryMustInputValidator());
        //人员用工档案校验
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegEntryErmanFileValidator(paramMap));
        //人员证件校验
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegLicenseValidator());
        //跨单据校验
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegBatchCrossValidator());
        //单据唯一性校验
        Object dataEntityPkId = args.getDataModel().getDataEntity().getPkValue();
        // The uniqueness validator receives the primary key of the bill currently in the model.
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegBillUniqueValidator(dataEntityPkId));
        //自定义校验，分录人员重复校验
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegEntryDuplicateValidator());
    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        for (EntryImptBillData data: args.getRowData()){
            JSONObject entryentity = data.getData().getJSONObject("entryentity");
            // Both getJSONObject and the unboxing getLong assume each row carries a regcomment
            // with an id; a missing one raises NullPointerException and stops the loop.
            long regcommentId = entryentity.getJSONObject("regcomment").getLong("id");
            // For rows whose regcomment id is 1020, the two fields are set to null before
            // backfill, so any imported values for them are discarded.
            if (RegCommentEnum.DISAGREE.getId() == regcommentId){
                entryentity.put("b_effectivedate",null);//生效日期
                entryentity.put("ba_e_laborrelstatus",null);//用工关系
            }
        }
    }


    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        //导入完成事件
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("entryentity");
        // The service works on the model's live entry collection after all rows are written;
        // updateView then redraws the grid so the service's changes become visible.
        IBatchRegService.getInstance().fillDynamicObjectCollection4Import(entryEntity);
        args.getFormView().updateView("entryentity");
    }
}
