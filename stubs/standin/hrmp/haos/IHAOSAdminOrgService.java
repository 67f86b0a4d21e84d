/*
 * Stand-in of the organisation application's administrative-org service: the current versions of
 * administrative orgs (haos_adminorghr) by business-object id, and their chargers: the
 * position-org relations (hrpi_empposorgrel) in the org marked as its charger.
 */
package standin.hrmp.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class IHAOSAdminOrgService {

    public List<DynamicObject> queryAdminOrgByBoIds(List<Long> boIds, Date date) {
        return Store.get().query("haos_adminorghr", new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", Boolean.TRUE));
    }

    public List<Long> queryOrgChargers(List<Long> boIds) {
        List<Long> chargers = new ArrayList<>();
        for (DynamicObject relation : Store.get().query("hrpi_empposorgrel", new QFilter("adminorg.boid", "in", boIds),
            new QFilter("ischarge", "=", Boolean.TRUE))) {
            chargers.add(relation.getLong("id"));
        }
        return chargers;
    }
}
