/*
 * Lets the user choose who will be asked about an employee, keeps that choice across events, and
 * passes it to the save operation. Layout, dynamic checkbox properties and cached state are
 * delegated to the shared helper, and every page-cache read or write is keyed by this view's page
 * id. Picking users in the F7 field either ticks an existing checkbox or adds a new row to the
 * cached list, then rebuilds the "addflex" panel from that list. On save the cached choice and the
 * employee context are copied into the operation options as strings. After a successful save the
 * dialog returns TRUE to its parent and closes.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamSingleCommon;

import org.apache.commons.lang3.StringUtils;

public final class RegAskPersonPlugin extends HRDynamicFormBasePlugin implements TipsListener, BeforeF7SelectListener {

    /**
     * Prefixes of the card controls: registerListener hooks tips onto "<prefix>image" controls,
     * and beforeShowTips matches any control key that starts with a prefix, then reads
     * "<prefix>info" from the erManfile show parameter.
     */
    private static final String[] BUSINESS_CARD_ARR = new String[]{"superior", "charge"};

    /**
     * Multi-select user field used as a one-shot picker: propertyChanged handles each selection
     * and then clears the field.
     */
    public static final String ASK_PERSON_F7 = "askpersonf7";

    /**
     * 问询维护页面共用方法集合
     */
    private RegAskAndExamSingleCommon singleCommon = new RegAskAndExamSingleCommon();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("return");
        // Each prefix maps to one image control, for example "superior" to "superiorimage";
        // prefixes whose control is absent are skipped inside addTipsListener.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> addTipsListener(item));
        MulBasedataEdit askPersonF7 = this.getControl(ASK_PERSON_F7);
        // This plugin is the F7 listener, so beforeF7Select can narrow the users offered in the
        // picker.
        askPersonF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        singleCommon.onGetControl(e, this.getView(), this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        singleCommon.loadCustomControlMetas(e, true, false);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // The dynamic properties are registered on a clone, and the clone is then handed back
            // as the new entity type, so the original type is not changed.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // CloneNotSupportedException is checked, so it is wrapped in the platform's runtime
            // KDException, with the cause's message as the error code description.
            throw new KDException(exp, new ErrorCode("RegAskPersonPlugin", exp.getMessage()));
        }
        singleCommon.registDynamicProps(newMainType, this.getView());
        e.setNewEntityType(newMainType);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        singleCommon.afterBindData(view, false);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        singleCommon.customEvent(this.getView(), e.getKey(), true);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equalsIgnoreCase("save", operateKey)) {
            //问询人信息获取
            String pageId = this.getView().getPageId();
            // clickReturn gives back a map: "askperson" is a set of user ids and "rolemap" maps
            // user id to a role string. Both are sent as JSON text because option variables only
            // take strings.
            Map<String, Object> returnResult = singleCommon.clickReturn(this.getView(), pageId);
            Set<Long> askPersons = (HashSet) returnResult.get("askperson");
            Map<Long, String> roleMap = (Map<Long, String>) returnResult.get("rolemap");

            OperateOption option = operate.getOption();
            option.setVariableValue("askperson", JSONObject.toJSONString(askPersons));
            option.setVariableValue("rolemap", JSONObject.toJSONString(roleMap));

            //员工id、任职id和试用开始日期
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long employeeId = (Long) formShowParameter.getCustomParam("employee");
            Long assignmentId = (Long) formShowParameter.getCustomParam("assignment");
            // The trialstartdate parameter must be a string of epoch milliseconds. The value goes
            // through Date and back, so "1700000000000" is forwarded unchanged.
            Date trialStartDate = new Date(Long.parseLong((String) formShowParameter.getCustomParam("trialstartdate")));
            option.setVariableValue("employee", String.valueOf(employeeId));
            option.setVariableValue("assignment", String.valueOf(assignmentId));
            option.setVariableValue("trialstartdate", String.valueOf(trialStartDate.getTime()));

        //人力员工
        String userId = this.getPageCache().get("cache_self");
            // The cached value is forwarded as it is, with no check on whether it is present.
            option.setVariableValue("cache_self", userId);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
        // The parent gets a result and the dialog closes only when the save both ran and
        // succeeded; a failed save leaves the dialog open.
        if (StringUtils.equalsIgnoreCase("save", operateKey) && isSuccess) {
            this.getView().returnDataToParent(Boolean.TRUE);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Any property whose name contains "cbox" is checked first, so the F7 branch never sees
        // such names.
        if (propertyName.contains("cbox")) {
            cBoxChange(propertyName);
        } else if (HRStringUtils.equals(ASK_PERSON_F7, propertyName)) {
            DynamicObjectCollection askpersonf7 = this.getModel().getDataEntity().getDynamicObjectCollection(ASK_PERSON_F7);
            if (askpersonf7.size() > 0) {
                // Each row of a multi-basedata collection refers to the selected user through its
                // "fbasedataid_id" value.
                List<Long> userIds = askpersonf7.stream().map(temp -> temp.getLong("fbasedataid_id")).collect(Collectors.toList());
                processSelectUser(userIds);
            }
            // Clearing the field lets the same users be picked again later. If clearing fires this
            // handler again, the size check stops the empty collection from being processed.
            this.getModel().setValue(ASK_PERSON_F7, null);
        }
    }

    /**
     * cbox-选择框变化
     * @param propertyName
     */
    private void cBoxChange(String propertyName) {
        // The checkbox value is read after the change, so true means the box was just ticked.
        Boolean isSelcet = (Boolean) this.getModel().getValue(propertyName);
        String[] proName = propertyName.split("_");
        // The segment after "_" must be a numeric person id, as in "cbox_1001" giving 1001. Any
        // other checkbox cannot be ticked: it is reset to false and an error is shown.
        if (!StringUtils.isNumeric(proName[1])) {
            if (isSelcet) {
                this.getModel().setValue(propertyName, Boolean.FALSE);
                this.getView().showErrorNotification(ResManager.loadKDString("获取系统人员异常，请联系管理员。", "RegAskPersonPlugin_1", "hr-hdm-formplugin"));
            }
            return;
        }
        Long person = Long.valueOf(proName[1]);
        // The repeat-ask label for this person appears and disappears with the checkbox.
        this.getView().setVisible(isSelcet, "repeatasklbl" + person);
        String pageId = this.getView().getPageId();
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // A person who still has an open inquiry cannot be ticked: the box is reset, the label is
        // hidden and the person's cached name goes into the error.
        if (isSelcet && hasSendNotDoList.contains(person)) {
            this.getModel().setValue(propertyName, Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, "repeatasklbl" + person);
            String message = MessageFormat.format(ResManager.loadKDString("“{0}”存在未处理的问询任务，不可重复发送。", "RegAskPersonPlugin_6", "hr-hdm-formplugin"), hasSendNotDoMap.get(person));
            this.getView().showErrorNotification(message);
        }
    }

    /**
     * 选中用户
     * @param userIds
     */
    private void processSelectUser(List<Long> userIds) {
        String pageId = this.getView().getPageId();
        List<Map<String, Object>> nowReturnData = singleCommon.getNowAllInfoCache(pageId);
        // 目前人list
        List<Long> nowPersonList = singleCommon.getListTypeCache("cache_nowperson", pageId);
        List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
        List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // The "person" show parameter, together with the tutor and leader lists, marks people
        // whose checkboxes already exist on the page.
        Long self = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
        QFilter filter = new QFilter("id", "in", userIds);
        // Only users that exist in bos_user come back, so ids that are not found are silently
        // dropped.
        DynamicObject[] userObjects = userServiceHelper.query("id,name,picturefield", new QFilter[]{filter});
        List<StringBuilder> nameList = Lists.newArrayList();
        for (DynamicObject userObject : userObjects) {
            Long userId = userObject.getLong("id");
            Map<String, Object> returnRow = new HashMap();
            returnRow.put("person", userId);
            returnRow.put("personName", userObject.getString("name"));
            returnRow.put("headsculpture", userObject.getString("picturefield"));
            // Users already listed, or with an open inquiry, are never added a second time.
            if (!nowPersonList.contains(userId) && !hasSendNotDoList.contains(userId)) {
                // Self, tutor and leader already have a fixed checkbox, so that box is ticked
                // instead of adding a row. Anyone else is appended to both the id list and the row
                // list.
                if (userId.equals(self) || tutorList.contains(userId) || leaderList.contains(userId)) {
                    String role = userId.equals(self) ? "D" : leaderList.contains(userId) ? "A" : "B";
                    String filed = "cbox_" + userId + "_" + role;
                    boolean isChanged = this.getModel().getDataChanged();
                    this.getModel().setValue(filed, Boolean.TRUE);
                    // 选中后保持原有的数据改变标记，避免弹出离开确认提示
                    if (!isChanged)
                        this.getModel().setDataChanged(false);
                } else {
                    nowPersonList.add(userId);
                    nowReturnData.add(returnRow);
                }
            }
            // A blocked user can also be one of the fixed checkbox people; either way, their name
            // is collected for the single combined error.
            if (hasSendNotDoList.contains(userId))
                nameList.add((new StringBuilder("”")).append(hasSendNotDoMap.get(userId)).append("”"));
        }
        if (nameList.size() > 0) {
            String errorMsg;
            // Up to three names are listed in full. For more, only the first three are shown along
            // with the total: five blocked users give three names and "总人数：5".
            if (nameList.size() > 3) {
                String message = String.join("、", nameList.subList(0, 3));
                errorMsg = String.format(
                        ResManager.loadKDString("%1$s等（总人数：%2$s）存在未处理的问询任务，不可重复发送。",
                                "RegAskPersonPlugin_7", "hr-hdm-formplugin"),
                                message,
                                Integer.valueOf(nameList.size()));
            } else {
                String message = String.join("、", nameList);
                errorMsg = String.format(
                        ResManager.loadKDString("“%1$s”存在未处理的问询任务，不可重复发送。",
                                "RegAskPersonPlugin_8", "hr-hdm-formplugin"),
                                message);
            }
            this.getView().showErrorNotification(errorMsg);
        }
        // Both caches must be written back before the panel is rebuilt, so that later events and
        // the rebuild see the added rows.
        this.singleCommon.putPageCache(this.getView().getPageId(), "cache_nowInfos", nowReturnData);
        this.singleCommon.putPageCache(this.getView().getPageId(), "cache_nowperson", nowPersonList);

        FlexPanelAp panelAp = this.singleCommon.getAddFlex(nowReturnData, pageId, true);
        // The whole "addflex" panel is regenerated from every cached row, not only from the new
        // ones.
        this.getView().updateControlMetadata("addflex", panelAp.createControl());
    }

    /**
     * 提示框组件
     *
     * @param evt
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // The tip form parameter can be absent, so a new one is created and then attached to the
        // event.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> erManFile = (Map<String, Object>) formShowParameter.getCustomParam("erManfile");
        for (String businessKey : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(businessKey)) {
                // Only the first entry of the "<prefix>info" list is used. Its id, name and number
                // are passed to the tip form as strings.
                Map<String, Object> leaderMap = ((List<Map<String, Object>>) erManFile.get(String.format(Locale.ROOT, "%sinfo", businessKey))).get(0);
                formshowParameter.setCustomParam("id", String.valueOf(leaderMap.get("id")));
                formshowParameter.setCustomParam("name", String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number", String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * 当前页面 添加组件监听事件
     *
     * @param key 组件编码
     */
    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        // The image key is the prefix plus "image". The null check allows forms that lack some of
        // the card images.
        Image image = formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if (HRStringUtils.equals(ASK_PERSON_F7, name)) {
            // The person filter comes from the shared helper and is added to the picker's query,
            // so only matching users can be selected.
            QFilter personFilter = singleCommon.getPersonFilter(this.getView());
            event.addCustomQFilter(personFilter);
        }
    }
}
