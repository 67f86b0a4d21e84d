/*
 * Stand-in host: reads the definition of each entity and form from metadata/<key>.json on the
 * class path (the project's own in src/main/resources, other applications' in stubs/metadata).
 *
 * A definition names its kind ("bill", "basedata", "form" or "query", a query over the rows of its
 * "entity" that joins others by name), an optional definition it extends,
 * and its fields by name. A field is a type name or an object {"type", "entity", "default",
 * "name", "items" of a combo: value to caption}; types: text, multext, combo, long, integer, decimal, boolean, date, picture, basedata
 * and mulbasedata (with "entity"), and entry (with its own "fields"; an entry whose rows are the
 * rows of a "bill" entity has that bill's fields too, see Store). Every entity and entry row
 * has a long "id"; entry rows also have "seq". A field's "name" is its caption, for a reader; a
 * field with "required" true must be filled before a save or submit.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;

public final class Metadata {

    private static final Map<String, JSONObject> DEFINITIONS = new ConcurrentHashMap<>();

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** The definition of a page that has none of its own: a bare form with no fields, plug-ins or controls. */
    public static JSONObject bare(String key) {
        if (exists(key)) {
            return definition(key);
        }
        return DEFINITIONS.computeIfAbsent(key, id -> {
            JSONObject bare = new JSONObject(true);
            bare.put("kind", "form");
            bare.put("key", id);
            return bare;
        });
    }

    /** What a field of an entity's definition declares, or an empty object. */
    public static JSONObject field(String entity, String name) {
        JSONObject fields = definition(entity).getJSONObject("fields");
        Object spec = fields == null ? null : fields.get(name);
        return spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
    }

    /** The entity whose rows an entity reads: a query entity's ("kind" query) the entity it is over, else itself. */
    public static String source(String key) {
        if (!exists(key)) {
            return key;
        }
        JSONObject definition = definition(key);
        return "query".equals(definition.getString("kind")) ? definition.getString("entity") : key;
    }

    public static boolean exists(String key) {
        return Metadata.class.getClassLoader().getResource("metadata/" + key + ".json") != null;
    }

    /** The definition, with the fields of the one it extends merged in before its own. */
    public static JSONObject definition(String key) {
        JSONObject found = DEFINITIONS.get(key);
        if (found != null) {
            return found;
        }
        JSONObject own = read(key);
        JSONObject merged = own;
        String base = own.getString("extends");
        if (base != null) {
            merged = new JSONObject(true);
            merged.putAll(definition(base));
            for (Map.Entry<String, Object> entry : own.entrySet()) {
                Object baseValue = merged.get(entry.getKey());
                if (baseValue instanceof JSONObject && entry.getValue() instanceof JSONObject) {
                    JSONObject both = new JSONObject(true);
                    both.putAll((JSONObject) baseValue);
                    both.putAll((JSONObject) entry.getValue());
                    merged.put(entry.getKey(), both);
                } else {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
        }
        merged.put("key", key);
        DEFINITIONS.put(key, merged);
        return merged;
    }

    private static JSONObject read(String key) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no definition of " + key);
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MainEntityType entityType(String key) {
        MainEntityType type = TYPES.get(key);
        if (type == null) {
            JSONObject definition = definition(key);
            type = "basedata".equals(definition.getString("kind")) ? new BasedataEntityType(key) : new MainEntityType(key);
            TYPES.put(key, type);
            addFields(type, definition.getJSONObject("fields"));
        }
        return type;
    }

    private static void addFields(EntityType type, JSONObject fields) {
        LongProp id = new LongProp();
        id.setName("id");
        type.addProperty(id);
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            Object spec = fields.get(name);
            JSONObject field = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String kind = spec instanceof String ? (String) spec : field.getString("type");
            type.addProperty(property(name, kind, field));
        }
    }

    private static DynamicProperty property(String name, String kind, JSONObject field) {
        switch (kind) {
            case "basedata":
                return new BasedataProp(name, field.getString("entity"));
            case "mulbasedata":
                return new MulBasedataProp(name, field.getString("entity"));
            case "entry": {
                EntryType itemType = new EntryType(name);
                JSONObject fields = field.getJSONObject("fields");
                if (field.getString("bill") != null) {
                    // the rows are the bill's rows too: they have its fields, then their own
                    fields = new JSONObject(true);
                    fields.putAll(definition(field.getString("bill")).getJSONObject("fields"));
                    fields.putAll(field.getJSONObject("fields"));
                }
                addFields(itemType, fields);
                IntegerProp seq = new IntegerProp();
                seq.setName("seq");
                itemType.addProperty(seq);
                return new EntryProp(name, itemType);
            }
            default:
                break;
        }
        FieldProp prop = field(kind);
        prop.setName(name);
        if (field.containsKey("default")) {
            prop.setDefaultValue(prop.convert(field.get("default")));
        }
        if (prop instanceof PictureProp) {
            ((PictureProp) prop).setDefaultImgKey(field.getString("defaultimg"));
        }
        return prop;
    }

    private static FieldProp field(String kind) {
        switch (kind) {
            case "text":
                return new TextProp();
            case "multext":
                return new MuliLangTextProp();
            case "combo":
                return new ComboProp();
            case "long":
                return new LongProp();
            case "integer":
                return new IntegerProp();
            case "decimal":
                return new DecimalProp();
            case "boolean":
                return new BooleanProp();
            case "date":
                return new DateProp();
            case "picture":
                return new PictureProp();
            default:
                throw new IllegalArgumentException("unknown field type " + kind);
        }
    }

}
