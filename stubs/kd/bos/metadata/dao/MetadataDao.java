/*
 * Stand-in of the host platform: reads a form's runtime metadata, built from its definition: a
 * form's metadata id is its form id; its controls form a tree by their "parent" (a control that
 * holds others is a container), each with its caption ("name").
 */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import standin.Forms;
import standin.Metadata;

public class MetadataDao {

    /**
     * Returns the number itself as the id and ignores the category, whereas the platform's
     * MetadataDao looks the id up in its stored metadata, where it differs from the number.
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        JSONObject definition = Metadata.definition(id);
        JSONObject controls = definition.getJSONObject("controls");
        Map<String, String> parents = new HashMap<>();
        for (String key : controls == null ? new JSONObject().keySet() : controls.keySet()) {
            String parent = Forms.controlSpec(definition, key).getString("parent");
            if (parent != null) {
                parents.put(key, parent);
            }
        }
        Map<String, ControlAp<?>> built = new HashMap<>();
        FormMetadata metadata = new FormMetadata();
        for (String key : controls == null ? new JSONObject().keySet() : controls.keySet()) {
            ControlAp<?> control = control(definition, key, parents, built);
            if (!parents.containsKey(key)) {
                metadata.getItems().add(control);
            }
        }
        return metadata;
    }

    private static ControlAp<?> control(JSONObject definition, String key, Map<String, String> parents, Map<String, ControlAp<?>> built) {
        ControlAp<?> control = built.get(key);
        if (control == null) {
            control = parents.containsValue(key) ? new ContainerAp<>() : new ControlAp<>();
            control.setKey(key);
            String name = Forms.controlSpec(definition, key).getString("name");
            control.setName(name == null ? null : new LocaleString(name));
            built.put(key, control);
            String parent = parents.get(key);
            if (parent != null) {
                ((ContainerAp<?>) control(definition, parent, parents, built)).getItems().add(control);
            }
        }
        return control;
    }
}
