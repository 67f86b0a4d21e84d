/* Stand-in of the HR platform's import: when a validator runs, before the host's own checks or after them. */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
