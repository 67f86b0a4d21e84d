/* Stand-in of the HR multi-entry import: a plug-in of a form's entry import, called at its steps (standin.Imports). */
package kd.hrmp.hies.multientry.common.plugin.impt;

public interface HREntryImportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeBackFillData(BeforeBackFillDataEventArgs args) {
    }

    default void afterBackFillData(AfterBackFillDataEventArgs args) {
    }
}
