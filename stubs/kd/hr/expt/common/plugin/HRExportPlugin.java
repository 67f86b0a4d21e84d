/* Stand-in of the HR platform's export: a plug-in of a bill list's export, called at its steps (standin.Imports). */
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }
}
