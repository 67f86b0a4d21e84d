/* Stand-in of the host platform: form configurations; every bill's list is shown with the host's list form, bos_list, under the bill's name. */
package kd.bos.form;

import standin.Metadata;

public class FormMetadataCache {

    /** The list configuration of a form that is defined, else null. */
    public static FormConfig getListFormConfig(String formNumber) {
        return Metadata.exists(formNumber) ? new FormConfig("bos_list", Metadata.definition(formNumber).getString("name")) : null;
    }
}
