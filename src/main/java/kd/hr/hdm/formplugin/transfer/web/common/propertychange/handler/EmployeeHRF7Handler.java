/*
 * Reacts to a change of the employee in bb_em_tid on a transfer form row. It checks that the
 * employee is still hired, then loads their card fields through the position relation in
 * bb_po_tid, or failing that the assignment in bb_a_tid. It then runs a license check and fills
 * the before-transfer company, org leaders, job data and personal info panel. Each step is built
 * as an HdmConsumer or HdmFunction over (view, model, rowIndex), and steps chain by calling accept
 * on the next one, so nothing runs until the returned consumer is invoked.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.application.transfer.service.handler.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

import org.apache.commons.lang.StringUtils;

public class EmployeeHRF7Handler extends EntryPropertyChangedHandler {

    private static final Log LOGGER = LogFactory.getLog(EmployeeHRF7Handler.class);

    /**
     * Shared instance returned by getInstance; this class declares no instance fields, so one
     * object can serve every form.
     */
    private static final EmployeeHRF7Handler employeeHRF7Handler = new EmployeeHRF7Handler();

    public EmployeeHRF7Handler() {
    }

    public static EmployeeHRF7Handler getInstance() {
        return employeeHRF7Handler;
    }


    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object oldValue, Object newValue, String propertyName) {
        // The consumer captures oldValue so it can be written back if the new employee fails the
        // hired check.
        return (view, model, rowIndex) -> setDataAfterBBEmTid(oldValue, newValue).accept(view, model, rowIndex);
    }

    public HdmConsumer<IFormView, IDataModel, Integer> triggerByNewValue(Object newValue) {
        // Used by callers that hold only the new value; oldValue is null, so a failed hired check
        // empties bb_em_tid instead of restoring an earlier pick.
        return (view, model, rowIndex) -> setDataAfterBBEmTid(null, newValue).accept(view, model, rowIndex);
    }

    private HdmConsumer<IFormView, IDataModel, Integer> setDataAfterBBEmTid(Object oldValue, Object newValue) {
        return (view, model, rowIndex) -> {
            // A cleared employee only refreshes the view; no dependent field is reset here.
            if (null == newValue) {
                view.invokeOperation("refresh");
                return;
            }
            Object empId = newValue;
            // The value may arrive as a loaded DynamicObject or as a raw id; both reduce to the id
            // used for the hired check.
            if ((newValue instanceof DynamicObject)) {
                empId = ((DynamicObject) newValue).getLong("id");
            }
            // 校验人员是否在职，不在职则恢复原值
            boolean empIsHired = EmployeeRepository.empIsHired((Long)empId);
            // The old value is written back before the refresh, so the row never keeps an employee
            // who is not hired.
            if (!empIsHired) {
                model.setValue("bb_em_tid", oldValue, rowIndex.intValue());
                view.invokeOperation("refresh");
                return;
            }
            DynamicObject emppoDy = (DynamicObject) model.getValue("bb_po_tid", rowIndex);
            DynamicObject assignment = (DynamicObject) model.getValue("bb_a_tid", rowIndex);
            long queryId;
            Map<Long, Map<String, Object>> perInfo;
            // The position relation wins when present and the assignment is only the fallback; an
            // id of 0 counts as missing, just like null.
            if (null == emppoDy || emppoDy.getLong("id") == 0) {
                if (null == assignment || assignment.getLong("id") == 0) {
                    LOGGER.info("KEY_BB_PO_TID##KEY_BB_A_TID###IS-NULL");
                    throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。", "EmployeeHRF7Handler_0", "hr-hdm-formplugin", new Object[0]));
                }
                queryId = assignment.getLong("id");
                // Both lookups return a map keyed by the queried id, so the same queryId selects
                // this row's card fields below.
                perInfo = IAssignmentApplicationService.getInstance().queryCardFields(Collections.singletonList(queryId));
            } else {
                queryId = emppoDy.getLong("id");
                perInfo = IAssignmentApplicationService.getInstance().queryCardFieldsByEmpPosOrgRel(Collections.singletonList(queryId));
            }

            // Fails with the same message when the service returns nothing or an empty entry for
            // the id, so later code can rely on a non-empty field map.
            if (CollectionUtils.isEmpty(perInfo) || CollectionUtils.isEmpty(perInfo.get(queryId))) {
                throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。", "EmployeeHRF7Handler_0", "hr-hdm-formplugin", new Object[0]));
            }

            setDataAfterBBEmTid(perInfo.get(queryId)).accept(view, model, rowIndex);
        };
    }

    /**
     * Callers that already hold card fields can enter here and skip the lookup; perInfoMap must
     * hold employee_id as a Long, since it is unboxed to long.
     */
    public HdmConsumer<IFormView, IDataModel, Integer> setDataAfterBBEmTid(Map<String, Object> perInfoMap) {
        return (view, model, rowIndex) -> {
            // Earlier person data is cleared unless the form's originator equals the value of
            // TransferOriginatorEnum.MY.
            if (!TransferOriginatorEnum.MY.getOriginator().equals(model.getValue("originator"))) {
                clearPersonInfo(true).accept(view, model, rowIndex);
            }
            long employeeId = (Long) perInfoMap.get("employee_id");
            // 许可校验
            String licenseValidateMsg = licenseValidate(employeeId).apply(view, model, rowIndex);
            // A non-empty message means the license check failed: the employee is cleared, the
            // message is shown, and none of the fields below are filled.
            if (StringUtils.isNotEmpty(licenseValidateMsg)) {
                showLicenseErrorMsgAndClearPersonInfo(licenseValidateMsg).accept(view, model, rowIndex);
                return;
            }
            Long companyId = (Long) perInfoMap.get("company_id");
            // A null or 0 company id clears only bcompanybo; bcompany is not touched on that path.
            if (null != companyId && 0 != companyId) {
                model.setValue("bcompanybo", companyId, rowIndex.intValue());
                // bcompanybo takes the raw company id, while bcompany takes the current version
                // record looked up from it.
                DynamicObject companyDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(companyId, "id");
                model.setValue("bcompany", companyDy, rowIndex.intValue());
            } else {
                model.setValue("bcompanybo", null, rowIndex.intValue());
            }
            Long orgId = (Long) perInfoMap.get("adminorg_id");
            // borgleader is set only when the org id is present and at least one charger is found;
            // otherwise it keeps its value.
            if (null != orgId) {
                List<Long> orgChargers = ITransferBillService.getInstance().getOrgChargers(Collections.singletonList(orgId));
                LOGGER.info("setDataAfterBBEmTid##orgId：{}orgChargers###{}", orgId, orgChargers);
                if (!CollectionUtils.isEmpty(orgChargers)) {
                    model.setValue("borgleader", orgChargers.toArray(), rowIndex);
                    LOGGER.info("KEY_BORGLEADER##orgChargers###set-success");
                }
            }
            // 判断是否已选择异动事由
            DynamicObject affaction = (DynamicObject) model.getValue("affaction");
            // Fields are re-enabled only when a transfer reason is already chosen; with none
            // chosen this step is skipped.
            if (affaction != null) {
                // 异动事由已选择
                setEnable().accept(view, model, rowIndex);
                // 该异动事由下，到职公司与原公司一致且不可编辑
                if (201050L == affaction.getLong("id")) {
                    // For reason id 201050 the target company copies bcompany, which was set just
                    // above, and is then locked; aorg is emptied.
                    model.setValue("acompany", model.getValue("bcompany"), rowIndex.intValue());
                    view.setEnable(Boolean.FALSE, new String[]{"acompany"});
                    // 清空变更后组织
                    model.setValue("aorg", null, rowIndex.intValue());
                }
            }
            showPersonalInfoPanel().accept(view, model, rowIndex);
            LOGGER.info("getJobGrade before employee_id: {}", employeeId);
            // Job data is loaded last and is keyed by the employee id, not by the position or
            // assignment used for the card.
            getJobGrade(Collections.singletonList(employeeId)).accept(view, model, rowIndex);
        };
    }

    private HdmConsumer<IFormView, IDataModel, Integer> showLicenseErrorMsgAndClearPersonInfo(String errorMsg) {
        return (view, model, rowIndex) -> {
            // The employee is cleared before the message is shown, so the row does not keep an
            // employee who failed the check.
            model.setValue("bb_em_tid", null, rowIndex.intValue());
            HRCertValidateServiceHelper.licenseValidateResultShow(view, errorMsg);
        };
    }

    private HdmFunction<IFormView, IDataModel, Integer, String> licenseValidate(long bbEmtId) {
        return (view, model, rowIndex) -> {
            // The business label sent with the employee id is a localized string loaded from
            // hr-hdm-formplugin under EmployeeHRF7Handler_1.
            String businessMsg = ResManager.loadKDString("调动", "EmployeeHRF7Handler_1", "hr-hdm-formplugin", new Object[0]);
            return HRCertValidateServiceHelper.getLicenseMsg(bbEmtId, businessMsg);
        };
    }

    /**
     * The row index is not used here; setJobInfo sets its fields without a row index.
     */
    private HdmConsumer<IFormView, IDataModel, Integer> getJobGrade(List<Long> employeeIds){
        return ((iFormView, iDataModel, integer) -> {
            LOGGER.info("getJobGrade after employee_ids: {}", employeeIds);
            DynamicObject[] empJobRel = EmployeeRepository.getEmpJobRel("", employeeIds);
            // Only the first relation returned is used; an empty result, or a null first element,
            // leaves every job field untouched.
            if (!HRArrayUtils.isEmpty(empJobRel) && empJobRel[0] != null) {
                setJobInfo(iDataModel, empJobRel[0], iFormView);
            }
        });
    }

    /**
     * 设置职位信息
     * @param model
     * @param jobInfo
     * @param view
     */
    private void setJobInfo(IDataModel model, DynamicObject jobInfo, IFormView view) {
        long jobId = jobInfo.getLong("job.id");
        // Looks up the job's full class name as of the current date; a job missing from the map
        // yields an empty string rather than null.
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(Collections.singletonList(jobId), new Date());
        String jobAllClass = jobClassInfoMap.getOrDefault(jobId, "");
        model.setValue("bjobclasstext",jobAllClass);
        model.setValue("bjoborg", jobInfo.get("hrbu"));
        model.setValue("bevaluationjob", jobInfo.get("job"));
        model.setValue("bjobscm", jobInfo.get("jobscm"));
        model.setValue("bjobseq", jobInfo.get("jobseq"));
        model.setValue("bjobfamily", jobInfo.get("jobfamily"));
        model.setValue("bjobgradescm", jobInfo.get("jobgradescm"));
        model.setValue("bjobgrade", jobInfo.get("jobgrade"));
        model.setValue("bjoblevelscm", jobInfo.get("joblevelscm"));
        model.setValue("bjoblevel", jobInfo.get("joblevel"));
        String formId = view.getFormShowParameter().getFormId();
        // The three listed forms keep their after-transfer job fields as they are; every other
        // form gets them seeded from the before values, class text included.
        if(!"hdm_transferapply_v2".equals(formId)
            && !"hdm_transferapplyquick".equals(formId)
            && !"hdm_mytransferbill_v2".equals(formId)) {
            // 其他单据的变更后职位信息默认与变更前一致
            model.setValue("ajoborg", jobInfo.get("hrbu"));
            model.setValue("aevaluationjob", jobInfo.get("job"));
            model.setValue("ajobgradescm", jobInfo.get("jobgradescm"));
            model.setValue("ajobgrade", jobInfo.get("jobgrade"));
            model.setValue("ajoblevelscm", jobInfo.get("joblevelscm"));
            model.setValue("ajoblevel", jobInfo.get("joblevel"));
            model.setValue("ajobscm", jobInfo.get("jobscm"));
            model.setValue("ajobfamily", jobInfo.get("jobfamily"));
            model.setValue("ajobclass", jobInfo.get("jobclass"));
            model.setValue("ajobseq", jobInfo.get("jobseq"));
            model.setValue("ajobclasstext",jobAllClass);
        }
    }

    private HdmConsumer<IFormView, IDataModel, Integer> showPersonalInfoPanel() {
        return (view, model, rowIndex) -> {
            // The batch form never shows the personal panel.
            if (view.getFormShowParameter().getFormId().equals("hdm_transferbatch")) {
                return;
            }
            // The panel is built only for row index -1 or 0, so picking employees on later rows
            // does not replace the card on display.
            if (-1 == rowIndex || 0 == rowIndex) {
                Map<String, Object> personalInfoMap = TransferCommonUtil.buildPersonalInfo(model.getDataEntity());
                // Nothing is shown when the entity yields no personal info.
                if (ObjectUtils.isEmpty(personalInfoMap)) {
                    return;
                }
                view.setVisible(Boolean.TRUE, new String[]{"personalinfoprepanel"});
                // The same card page and data are loaded into both personalinfoprepanel and
                // personcard.
                TransferPageUtil.showPageInContainer(view, "hdm_personalcard", "personalinfoprepanel", personalInfoMap);
                TransferPageUtil.showPageInContainer(view, "hdm_personalcard", "personcard", personalInfoMap);
            }
        };
    }
}
