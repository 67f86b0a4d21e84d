/*
 * Stand-in of the host platform: the attachments uploaded to a form's attachment panel for a
 * bill, kept in the store as bos_attachment rows (form, bill id, panel, name, address).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttachmentServiceHelper {

    /** The attachments of the bill on that panel, each as a map of its id, name and address. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject attachment : Store.get().query("bos_attachment", new QFilter("formid", "=", formId),
            new QFilter("interid", "=", String.valueOf(pkId)), new QFilter("attachkey", "=", attachKey))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", attachment.getPkValue());
            item.put("name", attachment.getString("name"));
            item.put("url", attachment.getString("url"));
            attachments.add(item);
        }
        return attachments;
    }
}
