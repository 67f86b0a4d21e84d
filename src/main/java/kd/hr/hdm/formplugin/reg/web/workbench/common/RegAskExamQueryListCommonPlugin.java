/*
 * Sends reminders for the newest exam-stage inquiry details of the selected people, after a
 * reminder operation on the probation list succeeds. The selected primary keys are read as
 * trial-period ids and mapped to assignment ids, then to inquiry-detail ids. The regaskremind
 * operation is then run on hdm_regaskdetailscard for those details. The outcome is shown as a
 * notification and the list is refreshed, except when no trial-period record is found, where the
 * plugin only logs.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegAskDetailsRepository;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * @Description 转正问询办理列表插件界面插件 - 转正问询队列项.
 */
public class RegAskExamQueryListCommonPlugin extends ProbationPersonCommonListPlugin {
    protected final static String HRPI_ASSIGNMENT_ID = "hrpi_assignment.id";
    private final static Log LOGGER = LogFactory.getLog(RegAskExamQueryListCommonPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The parent handling runs first, so this only adds to it; failed operations and other
        // operation keys get nothing more.
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        String operateKey = args.getOperateKey();
        if (result != null && result.isSuccess()) {
            boolean regAskRemind = HRStringUtils.equals(operateKey, "regaskremind");
            if (!regAskRemind) {
                return;
            }
            // Primary keys are converted through their string form, so the string "1001" and the
            // long 1001 both become 1001L; a non-numeric key would throw NumberFormatException.
            List<Long> ids = Arrays.stream(getSelectedRows().getPrimaryKeyValues())
                .map(Object::toString)
                .map(Long::valueOf)
                .collect(Collectors.toList());
            DynamicObject[] dys = RepositoryUtils.queryDynamicObjects("hrpi_trialperiod", "assignment.id", new QFilter[] {new QFilter("id", "in", ids)});
            // The map is keyed by trial-period id; if two records share an id, the later one wins
            // through the (v1, v2) -> v2 merge.
            Map<Long, DynamicObject> regProEmployeeMap = Arrays.stream(dys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));
            if (regProEmployeeMap.isEmpty()) {
                LOGGER.error("regProEmployeeMap is empty");
                // Returns without refreshing the list or notifying the user.
                return;
            }
            List<Long> assignmentIds = regProEmployeeMap.values()
                .stream()
                .map(dy -> dy.getLong("assignment.id"))
                .collect(Collectors.toList());
            // 查询最新一次考试进行的问询单
            DynamicObject[] details = RegAskDetailsRepository.getRepository().queryNewestExamIngByAssignmentIds(assignmentIds, new String[] {"id"});
            IFormView formView = getView();
            // An empty result means none of the selected people has an ask detail in a running
            // exam, so the user is told there is nothing to remind and the list is reloaded.
            if(details.length==0){
                formView.showErrorNotification(ResManager.loadKDString("选中人员暂无未反馈的问询人，无法执行催办。", "RegAskExamQueryListCommonPlugin_0", "hr-hdm-formplugin", new Object[0]));
                formView.invokeOperation("refresh");
                return;
            }

            List<Long> detailIds = Arrays.stream(details)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", "hpb");
            String entityName = "hdm_regaskdetailscard";
            // The remind operation runs on the ask-detail ids, not on the selected list ids; a
            // failed result is passed to showOperationResult so its messages are displayed.
            OperationResult operationResult = OperationServiceHelper.executeOperate("regaskremind", entityName, detailIds.toArray(new Long[0]), operateOption);
            if (!operationResult.isSuccess()) {
                formView.showOperationResult(operationResult);
            } else {
                formView.showSuccessNotification(ResManager.loadKDString("已成功催办选中人员的未反馈的问询人。", "RegAskExamQueryListCommonPlugin_2",
                    "hr-hdm-formplugin", new Object[0]));
            }
            // Refresh runs after both success and failure so the list shows any state the
            // operation changed.
            formView.invokeOperation("refresh");
        }

    }

}
