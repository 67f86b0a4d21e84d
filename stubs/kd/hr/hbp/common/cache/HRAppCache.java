/* Stand-in of the HR platform: the caches of applications by app key, held in memory for the run. */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    private HRAppCache() {
    }

    public static synchronized IHRAppCache get(String appKey) {
        return CACHES.computeIfAbsent(appKey, key -> new HRAppCache());
    }

    @Override
    public synchronized <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
