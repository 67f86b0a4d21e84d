/*
 * Stand-in host: permissions. Every check grants, unless the runner revoked that permission for
 * the user ("revoke USERID KEY [ID,ID...]"): then the user has only the values listed, if any.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Permissions {

    private static final Map<String, List<Object>> REVOKED = new HashMap<>();

    private Permissions() {
    }

    public static synchronized void revoke(long userId, String key, List<Object> allowed) {
        REVOKED.put(userId + "/" + key, new ArrayList<>(allowed));
    }

    public static synchronized void clear() {
        REVOKED.clear();
    }

    /** The values the user still has under the key, or null when the permission is whole. */
    public static synchronized List<Object> allowed(long userId, String key) {
        List<Object> allowed = REVOKED.get(userId + "/" + key);
        return allowed == null ? null : new ArrayList<>(allowed);
    }
}
