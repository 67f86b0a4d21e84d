/* Stand-in of the HR platform's export: before the values of a base-data column are listed in the exported file. */
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs {

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, QFilter[] filters) {
        super(fieldId, baseDataName, false, filters);
    }
}
