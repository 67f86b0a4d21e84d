/* Stand-in of the host platform: a form's configuration: its caption, and the form its list is shown with. */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final String listFormId;

    private final LocaleString caption;

    public FormConfig(String listFormId) {
        this(listFormId, null);
    }

    public FormConfig(String listFormId, String caption) {
        this.listFormId = listFormId;
        this.caption = new LocaleString(caption);
    }

    public String getListFormId() {
        return listFormId;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
