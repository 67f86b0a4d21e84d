/* Stand-in host: bill numbers by code rule: the rule's prefix and a sequence per entity, as the definition's "coderule" gives the prefix. */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class CodeRules {

    private static final Map<String, Integer> LAST = new HashMap<>();

    private CodeRules() {
    }

    /** The next number of the entity's code rule, or null where the entity has none. */
    public static synchronized String next(String entity) {
        String prefix = Metadata.definition(entity).getString("coderule");
        if (prefix == null) {
            return null;
        }
        int sequence = LAST.merge(entity, 1, Integer::sum);
        return String.format("%s%06d", prefix, sequence);
    }
}
