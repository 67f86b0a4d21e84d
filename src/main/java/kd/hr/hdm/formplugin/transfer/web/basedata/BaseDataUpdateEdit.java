/*
 * Locks a base-data edit form once its record is referenced elsewhere. Before binding, and only
 * when the form opens in EDIT status, it reads the record id and entity id and asks isRefrenced
 * whether any reference exists. A referenced record gets number, name and description disabled,
 * with save and cancel hidden and only the close button shown. An unreferenced record keeps its
 * fields editable, with save and cancel shown and close hidden. Other statuses leave every control
 * as the base class set it.
 */
package kd.hr.hdm.formplugin.transfer.web.basedata;

import java.util.EventObject;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class BaseDataUpdateEdit extends HRDataBaseEdit {

    private static final Predicate<OperationStatus> EDIT = status -> status.equals(OperationStatus.EDIT);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (EDIT.test(status)) {

            // The unboxing cast assumes the model always holds a non-null id. A new record's id of
            // 0 is handled inside isRefrenced.
            long id = (Long) this.getModel().getValue("id");
            String entityId = this.getView().getEntityId();

            // 判断基础数据是否被引用
            boolean isRefrenced = isRefrenced(entityId, id);
            if (isRefrenced) {
                this.getView().setEnable(Boolean.FALSE, new String[]{"number", "name", "description"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"btnsave", "btncancel"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"btnclose"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"btnclose"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"btnsave", "btncancel"});
            }
        }
    }

    /**
     * 判断基础数据是否被引用<br/>
     */
    private boolean isRefrenced(String entityId, Long id) {
        // An id of 0 returns false at once, without creating a checker or reading metadata.
        if (id.longValue() == 0) {
            return false;
        }

        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        checker.setDraftValidReference(true);
        Object[] ids = new Object[]{id};

        // 根据entityid构造BasedataEntityType
        MainEntityType baseEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(entityId);
        // The metadata must be a BasedataEntityType or this cast throws ClassCastException. Any
        // entry in the returned map counts as a reference, so only an empty map keeps the form
        // editable.
        Map<Object, BaseDataCheckRefrenceResult> checkResult = checker.checkRef((BasedataEntityType) baseEntityType, ids);
        return !checkResult.isEmpty();
    }

}
