/*
 * Drives the mobile feedback section for one employee, whose id arrives as the employee custom
 * parameter. beforeBindData hides the optional controls first. It then checks for newest
 * hdm_regaskdetails rows for the employee: if any exist, it shows the list area, and if none
 * exist, it caches askListExists as "0". Last, it shows the
 * overall result label. registerListener attaches a filter and a row listener to each tab's list
 * on every request. afterBindData then puts each list's row count into its tab title. Clicks
 * on the expand and collapse vectors toggle panels. The two enter vectors open the modal detail
 * form for the focused row of the all-feedback list or of the answered list.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;
import kd.hr.hdm.common.reg.enums.RegFeedbackTabEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 移动端转正反馈页面
 */
public final class RegAskDetailsMobPlugin extends AbstractMobBillPlugIn {

    /**
     * Page cache key. Only showAskList writes it, and only with "0". click reads it to learn that
     * the employee has no feedback rows.
     */
    public static final String ASK_LIST_EXISTS = "askListExists";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "askdown":
                this.getView().setVisible(Boolean.TRUE, "askpanel", "askup");
                this.getView().setVisible(Boolean.FALSE, "askdown");
                // 若查询结果不存在,单独处理
                String askListExists = getPageCache().get(ASK_LIST_EXISTS);
                // A missing cache entry reads as null, so only the explicit "0" marker swaps the
                // list panel just shown for the no-data panel.
                if ("0".equals(askListExists)) {
                    this.getView().setVisible(Boolean.FALSE, "askpanel");
                    this.getView().setVisible(Boolean.TRUE, "flexaskfilenodata");
                }
                break;
            case "askup":
                // Collapsing also hides the no-data panel, because askdown may have shown it in
                // place of askpanel.
                this.getView().setVisible(Boolean.FALSE, "askpanel", "askup", "flexaskfilenodata");
                this.getView().setVisible(Boolean.TRUE, "askdown");
                break;
            case "askenter":
                // askenter uses the focused row of the all-feedback list. askenter_had uses the
                // list of answered feedback.
                showMobAskDetail("ask_billlistap_all");
                break;
            case "askenter_had":
                showMobAskDetail("ask_billlistap");
                break;
            default:
                break;
        }
    }

    /**
     * 打开反馈详情页面
     *
     * @param ctlKey 列表标识
     */
    private void showMobAskDetail(String ctlKey) {
        // 获取选中行数据的id
        Long detailsId = getDetailsId(ctlKey);
        // The detail form reads detailsId back from its custom parameters in beforeBindData and
        // opens it as a modal view in view status.
        MobileFormShowParameter fsp = new MobileFormShowParameter();
        fsp.setFormId("hdm_askdetail_layout");
        fsp.setStatus(OperationStatus.VIEW);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("detailsId", detailsId);
        fsp.setHasRight(true);
        this.getView().showForm(fsp);
    }

    /**
     * 获取选中行数据的id
     *
     * @param ctlKey 列表标识
     * @return 选中行数据的id
     */
    private Long getDetailsId(String ctlKey) {
        BillList billList = getView().getControl(ctlKey);
        Object focusRowPkId = billList.getFocusRowPkId();
        // If no row is focused on the list, the focus key is empty and a business exception is
        // raised, so no form is opened without an id.
        if (ObjectUtils.isNotEmpty(focusRowPkId)) {
            return (Long) focusRowPkId;
        }
        throw new KDBizException("can not find focusRowPkId,please contact the administrator");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All four vectors must exist on the form. Their clicks are routed to click in this class.
        Vector askDown = this.getControl("askdown");
        Vector askUp = this.getControl("askup");
        Vector askEnter = this.getControl("askenter");
        Vector askEnterHad = this.getControl("askenter_had");

        askDown.addClickListener(this);
        askUp.addClickListener(this);
        askEnter.addClickListener(this);
        askEnterHad.addClickListener(this);
        // Each tab list gets its filter and row listener on every request.
        Long employeeId = (Long) getView().getFormShowParameter().getCustomParams().get("employee");
        registerAskList(employeeId);
    }

    /**
     * 注册反馈列表公用方法
     *
     * @param employeeId 当前员工id
     */
    private void registerAskList(Long employeeId) {
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        // 遍历加载各个标签页的反馈
        for (RegFeedbackTabEnum feedbackTabEnum : RegFeedbackTabEnum.values()) {
            initTabData(employeeFilter, feedbackTabEnum);
        }
    }

    /**
     * 查询列表数据加载公共方法
     *
     * @param employeeFilter 员工过滤条件
     * @param feedbackTabEnum 反馈标签枚举
     */
    private void initTabData(QFilter employeeFilter,RegFeedbackTabEnum feedbackTabEnum){
        BillList askBillList = getView().getControl(feedbackTabEnum.getAskNumber());
        //已反馈的意见值
        List<String> list = new ArrayList<>();
        // Opinion values "1" and "0" count as answered. Any other stored value counts as not yet
        // answered.
        list.add("1");
        list.add("0");
        // The filter listener adds the employee filter and the isnewest filter to every list's
        // query. Only the unanswered list (ask_billlistap_no) and the answered list
        // (ask_billlistap) get an extra opinion filter. Any other list key, such as the
        // all-feedback list, shows every newest record of the employee.
        askBillList.addSetFilterListener(setFilterEvent -> {
            QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
            setFilterEvent.getQFilters().add(employeeFilter);
            setFilterEvent.getQFilters().add(isNew);
            if(feedbackTabEnum.getAskNumber().equals("ask_billlistap_no")){
                QFilter opinionFilter = new QFilter("opinion", "not in", list);
                setFilterEvent.getQFilters().add(opinionFilter);
            }else if(feedbackTabEnum.getAskNumber().equals("ask_billlistap")){
                QFilter opinionFilter = new QFilter("opinion", "in", list);
                setFilterEvent.getQFilters().add(opinionFilter);
            }

        });
        askBillList.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListRowClickListener.super.listRowClick(evt);
                // The clicked row's primary key is stored in the page cache under
                // CURRENT_SELECT_ROW_ID. The detail opening in this class reads the list's focused
                // row instead.
                getView().getPageCache().put("CURRENT_SELECT_ROW_ID", evt.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
            }
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        // Tab titles are set here, after registerListener has registered the list filters, because
        // the titles read each list's data count.
        super.afterBindData(e);
        //设置标签页名
        setTabName();
    }

    /**
     * Each of the three tabs is titled with its label and its list's row count. An empty list is
     * hidden, and its placeholder panel (defaultpanel, defaultpanel1 or defaultpanel2) is shown in
     * its place; setDefaultControl hid these panels first.
     */
    private void setTabName() {
        // 全部反馈
        TabPage allFeedbackTab = this.getView().getControl("tab_allfeedback");
        LocaleString allName = new LocaleString(ResManager.loadKDString("全部", "RegAskDetailsMobPlugin_1", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapAll = this.getView().getControl("ask_billlistap_all");
        // A count of zero or less shows the placeholder. A count of 3 gives a title like 全部(3).
        int allDataCount = billlistapAll.getListModel().getDataCount();
        if (allDataCount <= 0) {
            this.getView().setVisible(Boolean.TRUE, "defaultpanel");
            this.getView().setVisible(Boolean.FALSE, "ask_billlistap_all");
        }
        allFeedbackTab.setText(getTabPageName(allName, allDataCount));
        // 未反馈
        TabPage noFeedbackTab = this.getView().getControl("tab_nofeedback");
        LocaleString noName = new LocaleString(ResManager.loadKDString("未反馈", "RegAskDetailsMobPlugin_2", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapNo = this.getView().getControl("ask_billlistap_no");
        int noDataCount = billlistapNo.getListModel().getDataCount();
        noFeedbackTab.setText(getTabPageName(noName, noDataCount));
        if (noDataCount <= 0) {
            this.getView().setVisible(Boolean.TRUE, "defaultpanel1");
            this.getView().setVisible(Boolean.FALSE, "ask_billlistap_no");
        }
        // 已反馈
        TabPage feedbackTab = this.getView().getControl("tab_feedback");
        LocaleString name = new LocaleString(ResManager.loadKDString("已反馈", "RegAskDetailsMobPlugin_3", "hr-hdm-formplugin", new Object[0]));
        BillList billlistap = this.getView().getControl("ask_billlistap");
        int dataCount = billlistap.getListModel().getDataCount();
        if (dataCount <= 0) {
            this.getView().setVisible(Boolean.TRUE, "defaultpanel2");
            this.getView().setVisible(Boolean.FALSE, "ask_billlistap");
        }
        feedbackTab.setText(getTabPageName(name, dataCount));
    }

    @Override
    public void beforeBindData(EventObject e) {
        // setDefaultControl must run first. showAskList and showAskResult then show again only the
        // panels and labels that their data calls for.
        super.beforeBindData(e);
        // 初始化隐藏控件
        this.setDefaultControl();
        // 设置反馈列表显示
        showAskList();
        // 显示反馈结果
        showAskResult();
    }

    /**
     * 设置默认的隐藏控件
     */
    private void setDefaultControl() {
        this.getView().setVisible(Boolean.FALSE, "defaultpanel", "defaultpanel1", "defaultpanel2");
        this.getView().setVisible(Boolean.FALSE, "askpanel", "askup", "flexaskfilenodata", "lbaskresult0", "lbaskresult1");
    }

    /**
     * 获取标签名称
     *
     * @param name  标签名称
     * @param count 反馈单数量
     * @return 标签名称
     */
    private LocaleString getTabPageName(LocaleString name, int count) {
        // %s uses the LocaleString's toString value. For example, 已反馈 with a count of 2 becomes
        // 已反馈(2).
        return new LocaleString(String.format("%s(%s)", name, count));
    }

    /**
     * 显示反馈结果
     */
    private void showAskResult() {
        // 获取页面传入的自定义参数
        FormShowParameter parentParam = getView().getFormShowParameter();
        final Map<String, Object> customParams = parentParam.getCustomParams();
        // 员工id
        Long employeeId = (Long) customParams.get("employee");
        // 通过员工id获取当前用户反馈结果
        DynamicObject resultObject = RegAskServiceHelper.queryAskResultByEmployee(employeeId);
        // If no result record is found, both result labels keep the hidden state that
        // setDefaultControl set.
        if (resultObject != null) {
            String result = resultObject.getString("askresult");
            // "1" shows lbaskresult1, "0" shows lbaskresult0, and any other value, blank included,
            // hides both.
            if (StringUtils.isNotBlank(result) && "1".equals(result)) {
                this.getView().setVisible(true, "lbaskresult1");
                this.getView().setVisible(false, "lbaskresult0");
            } else if (StringUtils.isNotBlank(result) && "0".equals(result)) {
                this.getView().setVisible(true, "lbaskresult0");
                this.getView().setVisible(false, "lbaskresult1");
            } else {
                this.getView().setVisible(false, "lbaskresult0","lbaskresult1");
            }
        }
    }

    /**
     * 加载当前用户的反馈列表
     */
    private void showAskList() {
        // 获取页面传入的自定义参数
        FormShowParameter parentParam = getView().getFormShowParameter();
        final Map<String, Object> customParams = parentParam.getCustomParams();
        // 员工id
        Long employeeId = (Long) customParams.get("employee");
        // 是否已存在反馈详情数据
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regaskdetails");
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
        // Only records flagged isnewest count here, which matches the filter the lists apply
        // later.
        boolean askListExists = detailHelper.isExists(new QFilter[]{employeeFilter, isNew});
        if (askListExists) {
            this.getView().setVisible(Boolean.FALSE, "flexaskfilenodata");
            this.getView().setVisible(Boolean.TRUE, "flexaskfile", "advcontoolbarap");
        } else {
            // With nothing to list, the panel and the result labels are hidden. The cache marker
            // makes a later askdown click show the no-data panel.
            this.getView().setVisible(Boolean.FALSE, "askpanel", "lbaskresult0", "lbaskresult1");
            //若不存在,放入缓存中
            getPageCache().put(ASK_LIST_EXISTS, "0");
        }
    }
}
