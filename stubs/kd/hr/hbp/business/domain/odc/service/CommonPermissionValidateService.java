/*
 * Stand-in of the HR platform: the check of the user's management permission on the base data a
 * bill refers to. Every reference passes, unless the runner revoked "ENTITY.FIELD" for the user
 * ("revoke USERID ENTITY.FIELD [ID,...]"): then only the ids left pass; the others give a message.
 */
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.property.MulBasedataProp;
import standin.Metadata;
import standin.Permissions;
import standin.Values;

public class CommonPermissionValidateService {

    private final String entityNumber;

    public CommonPermissionValidateService(List<DynamicObject> dataEntities, String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The message of the references the user may not manage, or null. */
    public String validate(DynamicObject dataEntity) {
        for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
            if (!(property instanceof DynamicComplexProperty) || property instanceof MulBasedataProp) {
                continue;
            }
            List<Object> allowed = Permissions.allowed(RequestContext.get().getCurrUserId(), entityNumber + "." + property.getName());
            DynamicObject reference = (DynamicObject) dataEntity.get(property);
            if (allowed != null && reference != null && allowed.stream().noneMatch(id -> Values.toLong(id).equals(reference.getPkValue()))) {
                String caption = Metadata.field(entityNumber, property.getName()).getString("name");
                return String.format("您没有“%s”%s的管理权限。", caption == null ? property.getName() : caption,
                    reference.containsProperty("name") ? "“" + reference.getString("name") + "”" : "");
            }
        }
        return null;
    }
}
