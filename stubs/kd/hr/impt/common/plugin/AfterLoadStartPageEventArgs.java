/* Stand-in of the HR platform's import: its start page is loaded; a plug-in may name the form the import starts from. */
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {

    private String formId;

    public AfterLoadStartPageEventArgs(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
