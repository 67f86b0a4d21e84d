/* Stand-in of the HR multi-entry import: the kinds of validators a plug-in may add. */
package kd.hrmp.hies.multientry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
