/* Stand-in of the host platform: one operation link in a list's operation column, which a plug-in may hide on a row. */
package kd.bos.form.operatecol;

public class OperationColItem {

    private final String operationKey;

    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
