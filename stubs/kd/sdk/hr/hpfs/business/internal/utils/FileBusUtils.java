/*
 * Stand-in of the personnel-change application's person-file helper: the fields a file view is
 * configured to show (here every field of the view's definition) and the handling of its
 * attachment fields (the stand-in's file views have none).
 */
package kd.sdk.hr.hpfs.business.internal.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import standin.Metadata;

public class FileBusUtils {

    /** The configured fields of the view, by field key, each with what its definition declares. */
    public static Map<String, Map<String, Object>> getConfigFields(IFormView view) {
        Map<String, Map<String, Object>> fields = new LinkedHashMap<>();
        JSONObject declared = Metadata.definition(view.getEntityId()).getJSONObject("fields");
        for (String key : declared == null ? new JSONObject().keySet() : declared.keySet()) {
            fields.put(key, Metadata.field(view.getEntityId(), key));
        }
        return fields;
    }

    public static void dealFileView(IFormView view) {
    }
}
