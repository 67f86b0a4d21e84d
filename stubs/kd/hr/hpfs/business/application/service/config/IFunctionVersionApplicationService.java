/*
 * Stand-in of the personnel-change application's function versions: the page that shows a form
 * for a purpose (such as "detail") is the one stored in hpfs_functionversion for that form and
 * purpose, else the form itself.
 */
package kd.hr.hpfs.business.application.service.config;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IFunctionVersionApplicationService {

    static IFunctionVersionApplicationService getInstance() {
        return (formId, purpose) -> {
            List<DynamicObject> found = Store.get().query("hpfs_functionversion", new QFilter("formid", "=", formId),
                new QFilter("purpose", "=", purpose));
            return found.isEmpty() ? formId : found.get(0).getString("targetpage");
        };
    }

    String getTargetPage(String formId, String purpose);

    /** The page of the form for a purpose within a business entity's function: the stored one, as for the form alone. */
    default String getTargetPage(String entity, String formId, String purpose) {
        return getTargetPage(formId, purpose);
    }
}
