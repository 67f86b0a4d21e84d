/*
 * Form plugin for the transfer bill that hooks base-data pickers, field edits, prompt answers and
 * closing. registerListener makes this plugin the before-F7 listener on the employee field (only
 * for the "out" and "batch" menu flags) and on a fixed list of transfer-in fields, and
 * beforeF7Select passes every such event to TransferBeforeF7SelectService. Every property change
 * goes through EntryPropertyChangedHandler, which returns an action that is run against the
 * current view and model. confirmCallBack reads a value stored earlier in the page cache under
 * "appremoverel", and beforeClosed resets the changed flag on groups of copied employee fields.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.utils.CommonUtils;
import kd.hr.hdm.common.transfer.constants.HpfsHrBillOrgTplConstants;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public final class TransferBillPropChangedEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(TransferBillPropChangedEdit.class);

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);

        // The menu flag decides whether the employee picker gets the listener; getMenuFlag prefers
        // the "menuflag" custom parameter and falls back to TransferCommonUtil when it is empty.
        String menuFlag = this.getMenuFlag();
        if ("out".equals(menuFlag) || "batch".equals(menuFlag)) {
            BasedataEdit personF7 = this.getView().getControl("bb_em_tid");
            personF7.addBeforeF7SelectListener(this);
        }

        IFormView formView = this.getView();
        // A field missing from the current layout returns null from getControl and is skipped, so
        // the same list works for every layout that uses this plugin.
        List<String> baseDataFields = Lists.newArrayList("aposition", "aorg", "abaselocation", "ajoblevel",
            "ajobgrade", "ajob", "acompany", "affaction", "chgreason", "ajobscm");
        baseDataFields.forEach(baseDataField -> {
            BasedataEdit baseData = formView.getControl(baseDataField);
            if (Objects.nonNull(baseData)) {
                baseData.addBeforeF7SelectListener(this);
            }
        });
    }

    /**
     * 属性变动事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        try {
            // The handler picks an action from args, and the action is applied to view and model;
            // any exception is logged and rethrown as a system-error KDException, so a failed
            // change reaches the user instead of being swallowed.
            EntryPropertyChangedHandler.getInstance().propertyChange(args).accept(view, model);
        } catch (Exception exception) {
            LOGGER.error("TransferBillPropChangedEdit propertyChanged error:", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // Cancelling the cross-date prompt clears all three date fields, so no date the user
        // turned down stays on the bill.
        if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId())
            && (messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel)) {
            Arrays.asList("transferdate",
                "b_effectivedate", "transferoutlastdate").forEach(temp -> this.getModel().setValue(temp, null));
        }

        // 点击确定按钮后续逻辑处理控制
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("appdispatchnum".equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Yes == result) {
                // The cache entry is a string and must hold a numeric id before the
                // "appdispatchnum" prompt is answered Yes, because it is parsed straight to a long
                // and written to "appremoverel".
                String appRemRelIdStr = getPageCache().get("appremoverel");
                long appRemRelId = Long.parseLong(appRemRelIdStr);
                this.getModel().setValue("appremoverel", appRemRelId);
            }
            // The "prop_change_save" entry is removed whatever the answer, so it does not carry
            // over to the next prompt.
            getPageCache().remove("prop_change_save");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        TransferBeforeF7SelectService.getInstance().beforeF7SelectEventHandler(getModel(), getView(), beforeF7SelectEvent);
    }

    /**
     * 获取menuflag
     */
    private String getMenuFlag() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String)customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        return menuflag;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 避免标记数据变动的逻辑内容不处理
        List<String> notChangeFields = Lists.newArrayList();
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BB_EMP_INFO_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BA_EMP_INFO_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BB_EMP_ENTRELINFO_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BA_EMP_ENTRELINFO_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BB_ASSIGNMENT_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BA_ASSIGNMENT_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BB_EMPPOSORGREL_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.BA_EMPPOSORGREL_FIELDS);
        Collections.addAll(notChangeFields, HpfsHrBillOrgTplConstants.EMP_ORG_FIELDS);
        // The nine groups of field names are merged into one array for
        // CommonUtils.setPropertyNotDataChanged; a name that is in more than one group is simply
        // passed more than once.
        CommonUtils.setPropertyNotDataChanged(this.getModel(), notChangeFields.toArray(new String[0]));
    }

}
