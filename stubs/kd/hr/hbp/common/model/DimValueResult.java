/* Stand-in of the HR platform: the values of a data-permission dimension a user may see, or all of them. */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class DimValueResult {

    private final boolean all;

    private final List<Object> dimValueIds;

    public DimValueResult(boolean all, List<Object> dimValueIds) {
        this.all = all;
        this.dimValueIds = dimValueIds == null ? new ArrayList<>() : dimValueIds;
    }

    public boolean isAll() {
        return all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }
}
