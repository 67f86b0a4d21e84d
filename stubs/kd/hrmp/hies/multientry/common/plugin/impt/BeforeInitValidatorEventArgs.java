/* Stand-in of the HR multi-entry import: before the validators run; each validator a plug-in sets is added after those set before. */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs {

    private final List<AbstractEntryValidateHandler> validators = new ArrayList<>();

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler validator) {
        validators.add(validator);
    }

    public List<AbstractEntryValidateHandler> getValidators() {
        return validators;
    }
}
