/*
 * Runs the person entry grid on a batch-transfer bill. A toolbar item opens the
 * hdm_transferbatchentry form in a modal window to add a person. Clicking an employee name in a
 * grid row reopens that form for that row, either as a new record or in view mode. Both paths set
 * the close callback key "insertentry", so a close from either form comes back under the same key.
 * registerListener must wire the toolbar and the entryentity grid before either event can reach
 * this class.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.constants.HpfsHrBillOrgTplConstants;

public final class TransferEntryUpdateEdit extends HRCoreBaseBillEdit implements RowClickEventListener, HyperLinkClickListener {

    private static final Log Logger = LogFactory.getLog(TransferEntryUpdateEdit.class);
    /**
     * Filled once in the static block with field keys of transfer data: hand-listed keys, then the
     * constant arrays for the before- and after-transfer employee, entry/leave, assignment and
     * position-org relation groups, plus the employee-org group. Keys that appear in more than one
     * array are added again, not merged. In this file the list is used only for its size.
     */
    public static final List<String> DYNAMICOBJECT_COVERT_FIELDLIST = new ArrayList<>();

    private static final String INSERTENTRY = "insertentry";
    private static final String EMPNAME = "empname";

    public static final String ENTRY_PARAM = "entryparam";
    public static final String ROW = "row";
    /**
     * ROW and UPDATE are keys in the "entryparam" map sent when an existing grid row is reopened.
     * The add path sends IS_ADD instead.
     */
    public static final String UPDATE = "update";

    /**
     * 1：新增
     */
    public static final String IS_ADD = "isAdd";

    static {
        DYNAMICOBJECT_COVERT_FIELDLIST.add("affaction");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("chgreason");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("plandate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("originator");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transclassify");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transfertype");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferdate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferoutlastdate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("b_effectivedate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferinstatus");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferoutstatus");
        // 转出
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcompanybo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("borgleader");

        // 转入
        DYNAMICOBJECT_COVERT_FIELDLIST.add("acompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("acompanybo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealitycompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealitycompanybo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aorg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aorgbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("apositionbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealityorgleader");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("abaselocation");
        // 调前任职岗位信息
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoborg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bevaluationjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobgrade");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobgradescm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoblevel");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoblevelscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobclasstext");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobseq");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobfamily");

        // 调后任职岗位信息
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoborg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aevaluationjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobgrade");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobgradescm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoblevel");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoblevelscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobseq");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobfamily");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobclass");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobclasstext");
        // 调动信息
        DYNAMICOBJECT_COVERT_FIELDLIST.add("appdispatchnum");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("appremoverel");

        DYNAMICOBJECT_COVERT_FIELDLIST.add("bb_a_manageadminorgbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ba_a_manageadminorgbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bb_po_adminorgbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bb_po_positionbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("empmanageadminorgbo");
        //调动后任职信息
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ba_po_adminorgbo");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ba_po_positionbo");
        // 调动前员工信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BB_EMP_INFO_FIELDS);
        // 调动后员工信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BA_EMP_INFO_FIELDS);
        // 调动前入离职信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BB_EMP_ENTRELINFO_FIELDS);
        // 调后入离职信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BA_EMP_ENTRELINFO_FIELDS);
        // 调前任职信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BB_ASSIGNMENT_FIELDS);
        // 调后任职信息
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BA_ASSIGNMENT_FIELDS);
        // 调前人员任职组织关系

        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BB_EMPPOSORGREL_FIELDS);

        // 调后人员任职组织关系
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.BA_EMPPOSORGREL_FIELDS);

        // 员工组织关系
        Collections.addAll(DYNAMICOBJECT_COVERT_FIELDLIST, HpfsHrBillOrgTplConstants.EMP_ORG_FIELDS);

    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item-click listeners go on both the whole toolbar and the insertentry item, so
        // beforeItemClick receives the insertentry key. Without them the add dialog can never
        // open.
        addItemClickListeners("advcontoolbarap");
        addItemClickListeners(INSERTENTRY);
        addClickListeners("advcontoolbarap");
        // Registering this grid is what sends empname hyperlink clicks to hyperLinkClick.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Only insertentry is handled. Any other item passes through and is not cancelled.
        if (itemKey.equals(INSERTENTRY)) {
            IDataModel model = this.getModel();
            Object org = model.getValue("org");
            // With no org set, the click is cancelled and no person form opens. The user must fill
            // the HR management organization first.
            if (org == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先录入“人事管理组织”，再添加人员。", "TransferEntryUpdateEdit_1", "hr-hdm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            BillShowParameter fsp = new BillShowParameter();
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setFormId("hdm_transferbatchentry");
            fsp.setCloseCallBack(new CloseCallBack(this, INSERTENTRY));
            fsp.setCaption(ResManager.loadKDString("批量调动-新增调动人员", "TransferEntryUpdateEdit_0", "hr-hdm-formplugin", new Object[0]));
            // The map holds only the isAdd flag "1", which marks add mode. Unlike the hyperlink
            // path, no org or row index is passed.
            Map<String, Object> param = new HashMap<>(16);
            param.put(IS_ADD, "1");
            fsp.setCustomParam("entryparam", param);
            // menuflag is set as its own custom parameter, outside the entryparam map.
            fsp.setCustomParam("menuflag","batch");
            this.getView().showForm(fsp);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String fieldKey = hyperLinkClickEvent.getFieldName();
        // Only clicks on the empname column open a form. Hyperlinks in other columns do nothing
        // here.
        if (fieldKey.equals(EMPNAME)) {
            int row = hyperLinkClickEvent.getRowIndex();
            DynamicObjectCollection entryEntityDys = model.getEntryEntity("entryentity");
            DynamicObject dynamicObject = entryEntityDys.get(row);
            long pkId = dynamicObject.getLong("id");
            OperationStatus operationStatus;
            // A row whose id is 0 is opened as ADDNEW with no pkId. Any other id opens in VIEW
            // with that pkId. For example, id 0 gives ADDNEW, while id 1001 gives VIEW of record
            // 1001.
            if (pkId == 0) {
                operationStatus = OperationStatus.ADDNEW;
            } else {
                operationStatus = OperationStatus.VIEW;
            }
            BillShowParameter formShowParameter = new BillShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(operationStatus);
            formShowParameter.setFormId("hdm_transferbatchentry");
            if (pkId != 0) {
                formShowParameter.setPkId(pkId);
            }
            formShowParameter.setCloseCallBack(new CloseCallBack(this, INSERTENTRY));
            // 自定义属性
            Map<String, Object> param = new HashMap<>(DYNAMICOBJECT_COVERT_FIELDLIST.size() << 1);
            param.put("org", model.getValue("org"));
            // The child form gets this bill's org, the clicked row index and update flag "1". The
            // add path sends only isAdd.
            param.put(ROW, row);
            param.put(UPDATE, "1");
            formShowParameter.setCustomParam("entryparam", param);
            String source = (String) this.getView().getFormShowParameter().getCustomParam("SOURCE");
            // Only when this bill was itself opened with SOURCE "WF" are that source and this
            // view's has-right flag passed on. Otherwise the child form receives neither.
            if (HRStringUtils.isNotEmpty(source) && source.equals("WF")) {
                // 来源于工作流时才传递以下参数
                formShowParameter.setCustomParam("SOURCE", source);
                formShowParameter.setHasRight(this.getView().getFormShowParameter().isHasRight());
            }

            view.showForm(formShowParameter);
        }
    }
}
