/* Stand-in of the HR multi-entry import: before the validators run, on the form's data; each validator a plug-in sets is added after those set before. */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs {

    private final List<AbstractEntryValidateHandler> validators = new ArrayList<>();

    private final IDataModel dataModel;

    public BeforeInitValidatorEventArgs(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler validator) {
        validators.add(validator);
    }

    public List<AbstractEntryValidateHandler> getValidators() {
        return validators;
    }

    /** The data of the form the rows are imported into. */
    public IDataModel getDataModel() {
        return dataModel;
    }
}
