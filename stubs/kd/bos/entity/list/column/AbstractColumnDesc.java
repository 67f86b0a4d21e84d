/* Stand-in of the host platform: how a list column shows a field (a path such as bb_em_tid.name). */
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getKey() {
        return fieldKey;
    }
}
