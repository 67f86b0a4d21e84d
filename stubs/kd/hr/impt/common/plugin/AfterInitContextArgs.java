/* Stand-in of the HR platform's import: its context is set up; a plug-in may turn off the check of rows repeating an earlier row. */
package kd.hr.impt.common.plugin;

public class AfterInitContextArgs {

    private boolean disableRepeatDataValidator;

    public boolean isDisableRepeatDataValidator() {
        return disableRepeatDataValidator;
    }

    public void setDisableRepeatDataValidator(boolean disableRepeatDataValidator) {
        this.disableRepeatDataValidator = disableRepeatDataValidator;
    }
}
