/* Stand-in of the HR multi-entry import: after the rows were added to the entry; the form's model and view. */
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs {

    private final IFormView formView;

    public AfterBackFillDataEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }

    public IFormView getFormView() {
        return formView;
    }
}
