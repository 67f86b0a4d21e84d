/*
 * Implements the part-time application service as a stateless singleton. It delegates to the admin
 * organization client, the application repository and the personnel change service in hpfs;
 * changeToBoId is the only method that inspects bill metadata itself.
 */
package kd.hr.hdm.business.application.parttime.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

public class ParttimeBillServiceImpl implements IParttimeBillService {

    public static final ParttimeBillServiceImpl INSTANCE = new ParttimeBillServiceImpl();

    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        List<Long> chargers = AdminOrgExternalService.getInstance().queryOrgChargers(orgIds);
        // A null from the organization client becomes an empty list, so callers can iterate
        // without a null check.
        return chargers == null ? new ArrayList<>() : chargers;
    }

    @Override
    public void changeToBoId(DynamicObject bill) {
        for (IDataEntityProperty property : bill.getDynamicObjectType().getProperties()) {
            // Only basedata properties whose referenced type has a boid field are considered; all
            // others are left unchanged.
            if (!(property instanceof BasedataProp)
                || ((DynamicComplexProperty) property).getComplexType().getProperty("boid") == null) {
                continue;
            }
            DynamicObject reference = (DynamicObject) bill.get(property);
            // A reference with boid zero or already equal to its id stays as it is. A reference
            // with id 1002 and boid 1001 is set to 1001.
            if (reference != null && reference.getLong("boid") != 0L && reference.getLong("boid") != reference.getLong("id")) {
                bill.set(property, reference.getLong("boid"));
            }
        }
    }

    @Override
    public void update(DynamicObject bill) {
        ParttimeApplyRepository.getInstance().update(bill);
    }

    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Only status B, the submitted state per the message, passes; anything else shows the
        // notification and cancels.
        if (!"B".equals(billStatus)) {
            plugin.getView().showErrorNotification(
                ResManager.loadKDString("只能撤销单据状态为“已提交”的单据。", "ParttimeBillServiceImpl_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    @Override
    public void discardAffRecord(List<Long> billIds) {
        // The list is wrapped in a one-element array so the remote method receives it as a single
        // argument.
        HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService", "discardChgRecord", new Object[] {billIds});
    }
}
