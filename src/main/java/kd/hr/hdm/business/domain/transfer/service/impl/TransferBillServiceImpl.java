/*
 * Implements transfer bill operations. The persistence calls forward to TransferBillRepository,
 * and the other methods change bills or form views in place. None of the form helpers saves
 * anything: they only change entity or model values, field enablement or label text, so callers
 * must persist the changes themselves.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class TransferBillServiceImpl implements ITransferBillService {

    public static final TransferBillServiceImpl INSTANCE = new TransferBillServiceImpl();

    @Override
    public DynamicObject queryOne(String fields, Object pk) {
        return TransferBillRepository.getInstance().queryOne(fields, pk);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return TransferBillRepository.getInstance().query(fields, filters);
    }

    @Override
    public void update(List<DynamicObject> bills) {
        TransferBillRepository.getInstance().update(bills);
    }

    @Override
    public void setAMainOrg(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            DynamicObject aorg = bill.getDynamicObject("aorg");
            // A bill without a transfer-in admin org keeps its current amainorg; otherwise the
            // admin org's own org reference is copied.
            if (aorg != null) {
                bill.set("amainorg", aorg.get("org"));
            }
        }
    }

    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        List<Long> chargers = AdminOrgExternalService.getInstance().queryOrgChargers(orgIds);
        // Turns a null result into an empty list so callers can iterate without a null check.
        return chargers == null ? new ArrayList<>() : chargers;
    }

    @Override
    public void setAJobInfoEnable(IFormView view) {
        IDataModel model = view.getModel();
        boolean hasJobOrg = model.getValue("ajoborg") != null;
        // The job org field is always enabled, and the enablement of every other job field follows
        // from it.
        view.setEnable(Boolean.TRUE, "ajoborg");
        view.setEnable(hasJobOrg, "aevaluationjob", "ajobgradescm", "ajoblevelscm");
        // For example, a job org with no grade scheme leaves the grade disabled, and a job org
        // with a grade scheme enables it; without a job org the grade stays disabled even if a
        // scheme is set.
        view.setEnable(hasJobOrg && model.getValue("ajobgradescm") != null, "ajobgrade");
        view.setEnable(hasJobOrg && model.getValue("ajoblevelscm") != null, "ajoblevel");
    }

    @Override
    public DynamicObject[] getMyTransferBills(long employeeId) {
        // Loads only status and creation time, filtering on the employee and the MY originator, so
        // bills started by HR are excluded.
        return query("billstatus,transferstatus,createtime", new QFilter[] {new QFilter("bb_em_tid", "=", employeeId),
            new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator())});
    }

    @Override
    public void setDefaultAEvaluationJobInfo(IDataModel model) {
        // Fills the evaluation job only when it is empty, so a value the user chose is never
        // overwritten.
        if (model.getValue("aevaluationjob") == null && model.getValue("ajob") != null) {
            model.setValue("aevaluationjob", model.getValue("ajob"));
        }
    }

    @Override
    public void setTransferInLabel(IFormView view, Map<String, String> labelMap) {
        labelMap.forEach((label, field) -> {
            // Casts each mapped field's value to DynamicObject, so every field in labelMap must be
            // a base-data reference.
            DynamicObject value = (DynamicObject) view.getModel().getValue(field);
            TransferCommonUtil.setLblText(view, label, value == null ? "-" : value.getString("name"));
        });
    }
}
