/*
 * Fills a new registration bill from the employee passed by the opening page or by its parent
 * page. It sets the employee, the assignment and trial start date from that employee's trial
 * period, the current user as operator, and an import source that depends on whether the bill was
 * opened from the hdm_probation form. While editing, it checks the event date against the trial
 * start date and refreshes a parent list after a successful save. On binding, it reloads the trial
 * start date from an assignment id on the page or on its parent.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;

/**
 * @Description: 单据基本页面
 */
public class RegKeyEventBasePlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(RegKeyEventBasePlugin.class);

    /**
     * Key of the event date field that propertyChanged watches.
     */
    private static final String FILED_OCCURDATE = "occurdate";

    @Override
    public void afterCreateNewData(EventObject paramEventObject) {
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        // A null or zero id counts as absent. The id is then read from the parent page's custom
        // parameters, and nothing is prefilled when there is no parent page id.
        if (null == employeeId || employeeId == 0L) {
            String parentPageId = this.getView().getFormShowParameter().getParentPageId();
            if (HRStringUtils.isEmpty(parentPageId)) {
                return;
            }
            employeeId = (Long) this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId())
                    .getFormShowParameter().getCustomParam("employee");
        }
        // If the parent page gave no usable employee either, the new bill is left unfilled.
        if (null == employeeId || employeeId == 0L) {
            return;
        }
        // 人员信息
        IDataModel model = this.getModel();
        model.setValue("employee", employeeId);
        // 试用期信息
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance()
                .queryTrialPeriodByEmployeeId(Collections.singletonList(employeeId), true);
        // Only the first trial period returned is used. A null or empty result leaves assignment
        // and trial start date blank.
        if (trialPeriods != null && trialPeriods.length > 0) {
            model.setValue("assignment", trialPeriods[0].get("assignment.id"));
            model.setValue("trialstartdate",
                    trialPeriods[0].get("trialstartdate"));
        }
        // 业务经办人
        getModel().setValue("bizoperator", RequestContext.get().getCurrUserId());

        // 设置import source
        IFormView parentView = this.getView().getParentViewNoPlugin();
        // A bill with no parent view gets no import source at all.
        if(null != parentView){
            IFormView parentViewNoPlugin = parentView.getParentViewNoPlugin();
            String formId = parentView.getFormShowParameter().getFormId();
            // Source "1" is set when either the direct parent or the grandparent is hdm_probation.
            // For example, a bill opened from a list page that is itself shown inside
            // hdm_probation matches through the grandparent. Anything else gives "2".
            if("hdm_probation".equals(formId) || (null != parentViewNoPlugin && "hdm_probation".equals(parentViewNoPlugin.getFormShowParameter().getFormId()))){
                getModel().setValue("importsource","1");
            }else {
                getModel().setValue("importsource","2");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        //成功的情况下需要给前一页面发出刷新操作
        if(null != operationResult && operationResult.isSuccess() && "save".equals(args.getOperateKey())) {
            IFormView view = getView().getParentView();
            // Only a parent that is a list view is refreshed. updateView reloads it, and
            // sendFormAction sends the parent's pending actions to the client so the refresh
            // appears there.
            if (view instanceof IListView) {
                view.updateView();
                this.getView().sendFormAction(view);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Only the first entry of the change set is read, so for a multi-row change only that
        // row's new value is checked.
        ChangeData changeData = e.getChangeSet()[0];
        String name = e.getProperty().getName();
        if (FILED_OCCURDATE.equals(name)) {
            Date occurDate = (Date) changeData.getNewValue();
            this.validateOccurDate(occurDate);
        }
    }

    private void validateOccurDate(Date occurDate) {
        // 事件日期不得早于入职日期
        Date trialStartDate = getModel().getDataEntity().getDate("trialstartdate");
        // A missing date on either side skips the check. For example, an event date one day before
        // the trial start date shows the error, and the same day passes. The notification does not
        // reset the value or block saving.
        if (occurDate != null && trialStartDate != null && HRDateTimeUtils.dayBefore(occurDate, trialStartDate)) {
            String errorMsg = ResManager.loadKDString("事件日期应晚于或等于入职日期，请重新选择。","RegKeyEventPlugin_0","hr-hdm-formplugin");
            this.getView().showErrorNotification(errorMsg);
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        FormShowParameter fsp = getView().getFormShowParameter();
        // The page's own "assignment_id" parameter is used first. A null or zero value falls back
        // to the parent view's parameter, which is read with the same check.
        Long assignmentId = (Long)fsp.getCustomParam("assignment_id");
        if(null != assignmentId && assignmentId != 0) {
            //获取试用期入职日期
            DynamicObject trialPeridyDyn = RepositoryUtils.loadDynamicObject("hrpi_trialperiod",
                    new QFilter[]{new QFilter("assignment", "=", assignmentId)});
            // When no hrpi_trialperiod record exists for the assignment, neither field is set, so
            // the assignment itself is not written either.
            if(null != trialPeridyDyn) {
                getModel().setValue("trialstartdate",trialPeridyDyn.get("trialstartdate"));
                getModel().setValue("assignment",assignmentId);
            }
        }else {
            IFormView parentView = getView().getParentView();
            assignmentId = null == parentView ? null : (Long)parentView.getFormShowParameter().getCustomParam("assignment_id");
            if(null != assignmentId && assignmentId != 0) {
                //获取试用期入职日期
                DynamicObject trialPeridyDyn = RepositoryUtils.loadDynamicObject("hrpi_trialperiod",
                        new QFilter[]{new QFilter("assignment", "=", assignmentId)});
                if(null != trialPeridyDyn) {
                    getModel().setValue("trialstartdate", trialPeridyDyn.get("trialstartdate"));
                    getModel().setValue("assignment",assignmentId);
                }
            }
        }
    }
}
