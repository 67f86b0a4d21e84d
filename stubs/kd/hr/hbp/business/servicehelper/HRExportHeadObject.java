/* Stand-in of the HR platform: a column of an exported sheet: the row key it shows and its heading. */
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private String columnId;

    private String columnAlias;

    public HRExportHeadObject() {
    }

    public HRExportHeadObject(String columnId, String columnAlias) {
        this.columnId = columnId;
        this.columnAlias = columnAlias;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }
}
