/* Stand-in of the personnel-change application's repository of posts held (hrpi_empposorgrel), from the store. */
package kd.sdk.hr.hpfs.business.internal.Repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpposorgrelRepository {

    /** The posts of those ids. */
    public static DynamicObject[] queryByIds(Set<Long> ids) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").query("", new QFilter[] {new QFilter("id", "in", ids)});
    }
}
