/* Stand-in of the host platform: a form's configuration: the form its list is shown with. */
package kd.bos.form;

public class FormConfig {

    private final String listFormId;

    public FormConfig(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getListFormId() {
        return listFormId;
    }
}
