/* Stand-in of the host platform: what a list (or a base-data picker) is opened with. */
package kd.bos.list;

import java.util.List;

import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import standin.Metadata;

public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private String billFormId;

    private List<Long> useOrgIds;

    private boolean lookUp;

    private boolean multiSelect;

    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** Whether several rows may be selected; kept only. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** A list's configuration is its bill's: the bill's caption. */
    @Override
    public FormConfig getFormConfig() {
        return new FormConfig("bos_list", Metadata.definition(billFormId).getString("name"));
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    /** A lookup list returns its selected rows to its parent (its "returndata" operation). */
    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }
}
