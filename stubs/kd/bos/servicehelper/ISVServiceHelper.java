/* Stand-in of the host platform: the current developer (ISV), named by the system property standin.isv; none by default. */
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        String id = System.getProperty("standin.isv");
        return id == null ? null : new ISVInfo(id);
    }
}
