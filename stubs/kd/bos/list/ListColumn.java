/* Stand-in of the host platform: a list column from the list definition: its field path and whether it is fixed. */
package kd.bos.list;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListColumn extends AbstractColumnDesc implements IListColumn {

    private boolean fixed;

    public ListColumn(String fieldKey) {
        super(fieldKey);
    }

    @Override
    public String getListFieldKey() {
        return getFieldKey();
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }
}
