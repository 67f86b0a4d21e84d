/*
 * Reacts to a change of affaction on a transfer form by returning a consumer that runs later with
 * the view, model and row index. In an audit view it only copies aorg, aposition, ajob and
 * abaselocation into the matching ba_po_ fields. Otherwise it first calls clearPersonInfo(false),
 * then one of two things happens: when no action is chosen it disables and empties ENABLE_FIELDS,
 * and when a person is present in bb_em_tid it re-enables fields and adjusts acompany by action
 * id. The overload with isEntry does the same work, but addresses every value and enable state by
 * row index.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * 变动类型(affaction)属性值改变处理器
 */
public class AffactionHandler extends EntryPropertyChangedHandler {
    /**
     * Single shared instance returned by getInstance; it holds only constants, and each consumer
     * reads everything it needs from the view and model passed to accept.
     */
    private static final AffactionHandler affactionHandler = new AffactionHandler();

    /**
     * 变动类型为空时禁用并清空的字段
     */
    private static final String[] ENABLE_FIELDS = {"acompany", "aposition", "aorg", "abaselocation", "ajob", "arealityorgleader"};

    /**
     * 我的异动特有控制字段
     * 调入公司、调入部门、调入岗位、调入工作地
     */
    private static final List<String> MY_TRANSFER_SPECIFIC_FIELDS = Arrays.asList("acompany", "aorg", "aposition", "abaselocation");

    public static EntryPropertyChangedHandler getInstance() {
        return affactionHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {

        // Nothing here runs until the caller invokes accept, so every check sees the model as it
        // is at that moment, after clearPersonInfo has run.
        return (view, model, rowIndex) ->  {
            // 审核视图, 设置AB列相同属性值
            if (TransferCommonUtil.isAuditView(view)) {
                // The header overload uses the setValue and getValue forms without a row index,
                // while the entry overload passes rowIndex to each setValue.
                model.setValue("ba_po_adminorg", model.getValue("aorg"));
                model.setValue("ba_po_position", model.getValue("aposition"));
                model.setValue("ba_po_job", model.getValue("ajob"));
                model.setValue("ba_po_workplace", model.getValue("abaselocation"));
                return;
            }
            // 我的异动 首页不清空特有字段
            boolean isMyTransferPage = "hdm_mytransferbill".equals(
                view.getFormShowParameter().getFormId());

            // 属性值改变，清空后续的人员信息、变动前所有字段、异动前薪资
            clearPersonInfo(false).accept(view, model, rowIndex);
            // Read with rowIndex, unlike the getValue calls just above, so the null check follows
            // the changed row.
            DynamicObject affAction = (DynamicObject)model.getValue("affaction", rowIndex);
            // 变动类型为空，禁用所有字段(我的异动页面的特有字段除外)
            if (null == affAction) {
                for (String field : ENABLE_FIELDS) {
                    // Example: on hdm_mytransferbill, acompany is skipped and keeps its value and
                    // enable state, while ajob is disabled and set to null.
                    if (isMyTransferPage && MY_TRANSFER_SPECIFIC_FIELDS.contains(field)) {
                        continue;
                    }
                    view.setEnable(Boolean.FALSE, new String[] {field});
                    model.setValue(field, null);
                }
                return;
            }
            // Without a selected person nothing below re-enables fields or touches acompany,
            // though the my-transfer ajob check further down still runs.
            Object person = model.getValue("bb_em_tid", rowIndex);
            if (null != person) {
                // 勾选人员后，设置所有字段可用
                setEnable().accept(view, model, rowIndex);
                // 201050L 禁用调入公司
                if (201050L == affAction.getLong("id")) {
                    // For id 201050 acompany is locked and filled from bcompany; for id 201060 it
                    // is only emptied and stays enabled after setEnable.
                    view.setEnable(Boolean.FALSE, new String[] {"acompany"});
                    model.setValue("acompany", model.getValue("bcompany"));
                } else if (201060L == affAction.getLong("id")) {
                    model.setValue("acompany", null);
                }
            }
            // 我的异动-新行 调入岗位不为空时，禁用调入职务字段
            if (isMyTransferPage) {
                // Runs after setEnable, so a non-empty aposition overrides the enable just given
                // to ajob and locks it again.
                DynamicObject aPosition = (DynamicObject)model.getValue("aposition");
                if (!HRObjectUtils.isEmpty(aPosition)) {
                    view.setEnable(Boolean.FALSE, new String[] {"ajob"});
                }
            }
        };
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {

        return (view, model, rowIndex) ->  {

            // 审核视图, 设置AB列相同属性值
            if (TransferCommonUtil.isAuditView(view)) {
                model.setValue("ba_po_adminorg", model.getValue("aorg", rowIndex), rowIndex);
                model.setValue("ba_po_position", model.getValue("aposition", rowIndex), rowIndex);
                model.setValue("ba_po_job", model.getValue("ajob", rowIndex), rowIndex);
                model.setValue("ba_po_workplace", model.getValue("abaselocation", rowIndex), rowIndex);
                return;
            }

            // 属性值改变，清空后续的人员信息、变动前所有字段、异动前薪资
            clearPersonInfo(false).accept(view, model, rowIndex);
            DynamicObject affAction = (DynamicObject)model.getValue("affaction", rowIndex);
            // 变动类型为空，禁用所有字段
            if (null == affAction) {
                for (String field : ENABLE_FIELDS) {
                    // The entry overload has no my-transfer exemption: all six fields are disabled
                    // and emptied for this row.
                    view.setEnable(Boolean.FALSE, rowIndex, new String[] {field});
                    model.setValue(field, null, rowIndex);
                }
                return;
            }
            Object person = model.getValue("bb_em_tid", rowIndex);
            if (null != person) {
                // 勾选人员后，设置所有字段可用
                setEnable(isEntry).accept(view, model, rowIndex);
                // 201050L 禁用调入公司
                if (201050L == affAction.getLong("id")) {
                    view.setEnable(Boolean.FALSE, rowIndex, new String[] {"acompany"});
                    model.setValue("acompany", model.getValue("bcompany", rowIndex), rowIndex);
                } else if (201060L == affAction.getLong("id")) {
                    model.setValue("acompany", null, rowIndex);
                }
            }
        };
    }
}
