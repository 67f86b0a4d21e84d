/*
 * Implements the regularization bill queries and edits. It finds employees' in-process bills
 * newest first and fills the after-change labor relation status and type only where they are
 * empty. It also blocks unsubmit for bills not in submitted state. Data comes through the base
 * bill repository and PersonnelChangeServiceHelper, and the first and setIfEmpty helpers keep
 * existing values intact.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

public class RegBillServiceImpl implements IRegBillService {

    public static final RegBillServiceImpl INSTANCE = new RegBillServiceImpl();

    @Override
    public DynamicObject[] queryBillInProcess(List<Long> employeeIds, String fields) {
        // Five statuses count as in process, approved included; results are sorted by createtime
        // descending, so the first element is the newest.
        QFilter inProcess = new QFilter("billstatus", "in", new String[] {RegBillStatusEnum.TEMPSTORAGE.getCode(),
            RegBillStatusEnum.ALREADYSUBMIT.getCode(), RegBillStatusEnum.APPROVING.getCode(),
            RegBillStatusEnum.WAITRESUBMIT.getCode(), RegBillStatusEnum.APPROVEPASSED.getCode()});
        return RegBaseBillRepository.getInstance().query(fields,
            new QFilter[] {new QFilter("bb_em_tid", "in", employeeIds), inProcess}, "createtime desc");
    }

    @Override
    public DynamicObject[] queryBillInProcess(Collection<Long> employeeIds) {
        // Copies the collection into a list and delegates with an empty field string.
        return queryBillInProcess(new ArrayList<>(employeeIds), "");
    }

    @Override
    public void setLabStatusAndTypeByRegComment(DynamicObject bill) {
        DynamicObject affaction = bill.getDynamicObject("affaction");
        // The change-action configuration is used only when the comment is agree and an action is
        // set; otherwise the before-change status and type are copied.
        if (RegCommentEnum.AGREE.getId().equals(bill.getLong("regcomment.id")) && affaction != null) {
            Long actionId = affaction.getLong("id");
            // item1 feeds the status field and item2 the type field, each a list per action id;
            // the first entry is taken, or null when the action has none.
            Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> statusAndType =
                PersonnelChangeServiceHelper.getLabTypeAndStatusByAffActionIds(Collections.singletonList(actionId));
            setIfEmpty(bill, "ba_e_laborrelstatus", first(statusAndType.item1.get(actionId)));
            setIfEmpty(bill, "ba_e_laborreltype", first(statusAndType.item2.get(actionId)));
        } else {
            setIfEmpty(bill, "ba_e_laborrelstatus", bill.get("bb_e_laborrelstatus"));
            setIfEmpty(bill, "ba_e_laborreltype", bill.get("bb_e_laborreltype"));
        }
    }

    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Any status other than submitted, null included, shows the error and cancels the
        // operation; a submitted bill passes untouched.
        if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)) {
            plugin.getView().showErrorNotification(
                ResManager.loadKDString("只能撤销单据状态为“已提交”的单据。", "RegBillServiceImpl_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    /**
     * A null or empty list gives null, which leaves an empty field empty.
     */
    private static Object first(List<DynamicObject> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Only fields that read null are written, so values a user or an earlier step already set
     * survive.
     */
    private static void setIfEmpty(DynamicObject bill, String field, Object value) {
        if (bill.get(field) == null) {
            bill.set(field, value);
        }
    }
}
