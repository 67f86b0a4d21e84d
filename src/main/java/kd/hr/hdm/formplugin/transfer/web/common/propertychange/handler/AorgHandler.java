/*
 * Reacts to a change of aorg, the inbound department, by mirroring the new value into
 * ba_po_adminorg and ba_a_manageadminorg and then updating the fields that depend on it. When the
 * department is cleared it empties aorgbo, the reality leader, a non-standard aposition with its
 * ajob and, depending on originator, the company fields. When a department is chosen it stores its
 * boid, loads its chargers as arealityorgleader and resolves the company it belongs to through
 * AdminOrgExternalService and AdminOrgHrRepository before handing the result to setAcompany.
 * Company resolution raises AcompanyHandler.IS_ORG_CHANGE_COMPANY_FLAG first, a flag shared with
 * that handler.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * 调入部门(aorg)属性值改变处理器
 */
public class AorgHandler extends EntryPropertyChangedHandler {
    private static final AorgHandler aorgHandler = new AorgHandler();

    private static final Log LOGGER = LogFactory.getLog(AorgHandler.class);

    public static EntryPropertyChangedHandler getInstance() {
        return aorgHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        // The header overload passes isEntry false, so setAOrg picks the single-argument
        // setOrgBelongCompany.
        return (view, model, rowIndex) -> setAOrg(newValue, false).accept(view, model, rowIndex);
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName, boolean isEntry) {
        return (view, model, rowIndex) -> setAOrg(newValue, isEntry).accept(view, model, rowIndex);
    }

    private HdmConsumer<IFormView, IDataModel, Integer> setAOrg(Object newValue, boolean isEntry) {
        return (view, model, rowIndex) -> {
            // The mirrors are written before the null check, so clearing aorg also clears both of
            // them.
            model.setValue("ba_po_adminorg", newValue, rowIndex);
            model.setValue("ba_a_manageadminorg", newValue, rowIndex);
            DynamicObject dataEntity = model.getDataEntity();
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            // Property names are collected so that originator is read only when the bill's entity
            // type declares that property.
            List<String> propertyList = properties.stream().map(IMetadata::getName).collect(Collectors.toList());
            String originator = "";
            if(propertyList.contains("originator")){
                originator = dataEntity.getString("originator");
            }
            // A cleared department leaves nothing to derive, so the dependent leader and boid
            // fields are emptied.
            if (null == newValue) {
                model.setValue("aorgbo", null, rowIndex);
                model.setValue("arealityorgleader", null, rowIndex);
                DynamicObject newPositionDy = (DynamicObject) model.getValue("aposition", rowIndex);
                if (!HRObjectUtils.isEmpty(newPositionDy)) {
                    DataEntityPropertyCollection posProperties = newPositionDy.getDataEntityType().getProperties();
                    List<String> proList = posProperties.stream().map(IMetadata::getName).collect(Collectors.toList());
                    // The position is dropped only when its type declares isstandardpos and the
                    // value is "0"; a standard position, or one whose type lacks the field, is
                    // kept along with ajob.
                    if (proList.contains("isstandardpos") && (newPositionDy.getString("isstandardpos").equals("0"))) {
                        model.setValue("aposition", null, rowIndex);
                        model.setValue("ajob", null, rowIndex);
                    }
                }

                DynamicObject affActionDy = (DynamicObject) model.getValue("affaction", rowIndex);
                if (TransferOriginatorEnum.MY.getOriginator().equals(originator) && (!ObjectUtils.isEmpty(affActionDy) && affActionDy.getLong("id") != 201060L)) {
                    model.setValue("acompany", null, rowIndex);
                    model.setValue("arealitycompany", null, rowIndex);
                    AcompanyHandler.IS_ORG_CHANGE_COMPANY_FLAG.set(true);
                }
                // With no affair action, this block empties acompany and arealitycompany and raises
                // the shared flag, just as setOrgBelongCompany does on the non-null path.
                if (TransferOriginatorEnum.MY.getOriginator().equals(originator) && ObjectUtils.isEmpty(affActionDy)) {
                    model.setValue("acompany", null, rowIndex);
                    model.setValue("arealitycompany", null, rowIndex);
                    AcompanyHandler.IS_ORG_CHANGE_COMPANY_FLAG.set(true);
                }
                return;
            }
            DynamicObject newAorgDy = (DynamicObject) newValue;
            // aorgbo holds the boid as a long, not the department object, and the same boid keys
            // the charger lookup below.
            model.setValue("aorgbo", newAorgDy.getLong("boid"), rowIndex);
            long orgId = ((DynamicObject)newValue).getLong("boid");
            List<Long> orgChargers = ITransferBillService.getInstance().getOrgChargers(Collections.singletonList(orgId));
            // An empty charger list clears the leader; otherwise every returned id is written as
            // one array value.
            if (orgChargers.isEmpty()) {
                model.setValue("arealityorgleader", null, rowIndex);
            } else {
                model.setValue("arealityorgleader", orgChargers.toArray(), rowIndex);
            }
            // The two setOrgBelongCompany variants differ only in whether setAcompany receives
            // isEntry.
            if(isEntry){
                setOrgBelongCompany((DynamicObject)newValue, isEntry).accept(view, model, rowIndex);
            } else {
                setOrgBelongCompany((DynamicObject)newValue).accept(view, model, rowIndex);
            }
        };
    }

    /**
     * 根据所属部门boid 查询所属公司 设置调入公司（调入部门）
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setOrgBelongCompany(DynamicObject dynamicObject) {
        return (view, model, rowIndex) -> {
            // 调入部门变化 标识置为true
            AcompanyHandler.IS_ORG_CHANGE_COMPANY_FLAG.set(true);
            // orgId is the chosen department's boid and is also the key used to pick its record
            // out of the returned map.
            long orgId = Optional.of(dynamicObject.getLong("boid")).orElse(0L);
            // 查询部门所属公司 id
            Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(
                Collections.singletonList(orgId), null, null);
            // Three cases give the same message with the department name and an empty acompany: a
            // null map, no entry for orgId, or a belongcompany.boid of 0.
            if (null == adminOrgInfoQuery) {
                view.showErrorNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                			"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                    dynamicObject.getString("name")));
                setAcompany(null).accept(view, model, rowIndex);
            } else {
                // Logs the whole map, which here holds at most the single requested boid.
                LOGGER.info("TransferBillPropChangeEdit get belong companyInfo : {}" ,adminOrgInfoQuery.toString());
                DynamicObject companyInfo = adminOrgInfoQuery.get(orgId);
                if (null == companyInfo) {
                    view.showErrorNotification(String.format(Locale.ROOT,
                        ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                        		"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                        dynamicObject.getString("name")));
                    setAcompany(null).accept(view, model, rowIndex);
                } else {
                    // The company boid is read through the dotted path belongcompany.boid on the
                    // department detail record.
                    long belongCompanyId = companyInfo.getLong("belongcompany.boid");
                    // 所属公司id=0 L 时，也需给出异常提示
                    if (belongCompanyId == 0L) {
                        view.showErrorNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                            		"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                            dynamicObject.getString("name")));
                        setAcompany(null).accept(view, model, rowIndex);
                    } else {
                        // 查询公司最新 记录
                        DynamicObject companyDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(belongCompanyId,
                            "id,boid");
                        setAcompany(companyDy).accept(view, model, rowIndex);
                    }
                }
            }
        };
    }

    /**
     * 根据所属部门boid 查询所属公司 设置调入公司（调入部门）
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setOrgBelongCompany(DynamicObject dynamicObject,boolean isEntry) {
        // Row-aware twin of the method above; the lookup and error cases match, and only the
        // setAcompany calls add isEntry.
        return (view, model, rowIndex) -> {
            // 调入部门变化 标识置为true
            AcompanyHandler.IS_ORG_CHANGE_COMPANY_FLAG.set(true);
            long orgId = Optional.of(dynamicObject.getLong("boid")).orElse(0L);
            // 查询部门所属公司 id
            Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(
                Collections.singletonList(orgId), null, null);
            // Same three failure cases as the header variant, each clearing acompany on this row
            // only.
            if (null == adminOrgInfoQuery) {
                view.showErrorNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                    		"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                    dynamicObject.getString("name")));
                setAcompany(null, isEntry).accept(view, model, rowIndex);
            } else {
                LOGGER.info("TransferBillPropChangeEdit get belong companyInfo : {}" ,adminOrgInfoQuery.toString());
                DynamicObject companyInfo = adminOrgInfoQuery.get(orgId);
                if (null == companyInfo) {
                    view.showErrorNotification(String.format(Locale.ROOT,
                        ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                        		"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                        dynamicObject.getString("name")));
                    setAcompany(null, isEntry).accept(view, model, rowIndex);
                } else {
                    // A result of 0 means no belonging company, so it is handled as an error like
                    // a missing record.
                    long belongCompanyId = companyInfo.getLong("belongcompany.boid");
                    // 所属公司id=0 L 时，也需给出异常提示
                    if (belongCompanyId == 0L) {
                        view.showErrorNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                            		"TransferBillPropChangedEdit_9", "hr-hdm-formplugin", new Object[0]),
                            dynamicObject.getString("name")));
                        setAcompany(null, isEntry).accept(view, model, rowIndex);
                    } else {
                        // 查询公司最新 记录
                        DynamicObject companyDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(belongCompanyId,
                            "id,boid");
                        setAcompany(companyDy, isEntry).accept(view, model, rowIndex);
                    }
                }
            }
        };
    }

}
