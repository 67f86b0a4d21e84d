package kd.hr.hdm.business.application.parttime.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

public class ParttimeBillServiceImpl implements IParttimeBillService {

    public static final ParttimeBillServiceImpl INSTANCE = new ParttimeBillServiceImpl();

    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        List<Long> chargers = AdminOrgExternalService.getInstance().queryOrgChargers(orgIds);
        return chargers == null ? new ArrayList<>() : chargers;
    }

    @Override
    public void changeToBoId(DynamicObject bill) {
        for (IDataEntityProperty property : bill.getDynamicObjectType().getProperties()) {
            if (!(property instanceof BasedataProp)
                || ((DynamicComplexProperty) property).getComplexType().getProperty("boid") == null) {
                continue;
            }
            DynamicObject reference = (DynamicObject) bill.get(property);
            if (reference != null && reference.getLong("boid") != 0L && reference.getLong("boid") != reference.getLong("id")) {
                bill.set(property, reference.getLong("boid"));
            }
        }
    }

    @Override
    public void update(DynamicObject bill) {
        ParttimeApplyRepository.getInstance().update(bill);
    }
}
