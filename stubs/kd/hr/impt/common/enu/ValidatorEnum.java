/* Stand-in of the HR platform's import: the kinds of validators a plug-in may add. */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
