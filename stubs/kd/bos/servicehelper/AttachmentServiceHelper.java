/*
 * Stand-in of the host platform: the attachments uploaded to a form's attachment panel for a
 * bill, kept in the store as bos_attachment rows (form, bill id, panel, name, address; the uid
 * the upload gave, and whether it is still temporary); a form's save stores its panels' files, except
 * those stored for another form, object or panel.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttachmentServiceHelper {

    /** The attachments of the bill on that panel, each as a map of its id, name and address. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject attachment : Store.get().query("bos_attachment", new QFilter("formid", "=", formId),
            new QFilter("interid", "=", String.valueOf(pkId)), new QFilter("attachkey", "=", attachKey))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", uid(attachment));
            item.put("name", attachment.getString("name"));
            item.put("url", attachment.getString("url"));
            attachments.add(item);
        }
        return attachments;
    }

    /** The attachments of the bill on that panel (the temporary ones too, as the flag asks). */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean includeTemp) {
        List<Map<String, Object>> attachments = getAttachments(formId, pkId, attachKey);
        if (!includeTemp) {
            attachments.removeIf(item -> Store.get().query("bos_attachment", new QFilter("uid", "=", String.valueOf(item.get("uid"))),
                new QFilter("temp", "=", Boolean.TRUE)).size() > 0);
        }
        return attachments;
    }

    /** Keeps uploaded files (panel key to a list of {uid, name, url}) as temporary attachments of the form's object. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, String pkId, String appId, Map<String, Object> attachments) {
        attachments.forEach((panel, files) -> {
            for (Map<String, Object> file : (List<Map<String, Object>>) files) {
                save(formId, pkId, panel, file, true);
            }
        });
    }

    /**
     * The host's save of a form's panel: its files become the stored attachments of the object on
     * that panel (the ones no longer shown are removed, the temporary ones kept for good).
     */
    public static void saveAttachments(String formId, Object pkId, String attachKey, List<Map<String, Object>> files) {
        List<String> added = new ArrayList<>();
        files.forEach(file -> added.add(String.valueOf(file.get("uid"))));
        for (DynamicObject row : Store.get().query("bos_attachment", new QFilter("formid", "=", formId),
            new QFilter("interid", "=", String.valueOf(pkId)), new QFilter("attachkey", "=", attachKey))) {
            if (added.remove(uid(row))) {
                row.set("temp", Boolean.FALSE);
                Store.get().save(row);
            } else {
                Store.get().delete("bos_attachment", row.getPkValue());
            }
        }
        files.stream().filter(file -> added.contains(String.valueOf(file.get("uid"))))
            .forEach(file -> save(formId, String.valueOf(pkId), attachKey, file, false));
    }

    /** Whether the file of that uid is stored for another form, object or panel than this one. */
    public static boolean storedElsewhere(String formId, Object pkId, String attachKey, Object uid) {
        for (DynamicObject row : Store.get().query("bos_attachment")) {
            if (uid(row).equals(String.valueOf(uid)) && !(formId.equals(row.getString("formid"))
                && String.valueOf(pkId).equals(row.getString("interid")) && attachKey.equals(row.getString("attachkey")))) {
                return true;
            }
        }
        return false;
    }

    /** The uid an attachment was uploaded with, else its id. */
    private static String uid(DynamicObject attachment) {
        String uid = attachment.getString("uid");
        return uid == null || uid.isEmpty() ? String.valueOf(attachment.getPkValue()) : uid;
    }

    private static void save(String formId, String pkId, String panel, Map<String, Object> file, boolean temp) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_attachment"));
        row.set("formid", formId);
        row.set("interid", pkId);
        row.set("attachkey", panel);
        row.set("name", file.get("name"));
        row.set("url", file.get("url"));
        row.set("uid", String.valueOf(file.get("uid")));
        row.set("temp", temp);
        Store.get().save(row);
    }

    /** Removes the attachment of that uid from the form's object. */
    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject attachment : Store.get().query("bos_attachment", new QFilter("formid", "=", formId),
            new QFilter("interid", "=", String.valueOf(pkId)), new QFilter("uid", "=", String.valueOf(uid)))) {
            Store.get().delete("bos_attachment", attachment.getPkValue());
        }
    }
}
