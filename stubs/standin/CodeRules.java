/*
 * Stand-in host: bill numbers by code rule: the rule's prefix and a sequence per entity, as the
 * definition's "coderule" gives the prefix. A number may be peeked at (the next one, not taken)
 * or taken.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class CodeRules {

    private static final Map<String, Integer> LAST = new HashMap<>();

    private CodeRules() {
    }

    /** Takes the next number of the entity's code rule, or null where the entity has none. */
    public static synchronized String next(String entity) {
        String number = peek(entity);
        if (number != null) {
            LAST.merge(entity, 1, Integer::sum);
        }
        return number;
    }

    /** The next number of the entity's code rule, not taken; null where the entity has none. */
    public static synchronized String peek(String entity) {
        String prefix = Metadata.definition(entity).getString("coderule");
        return prefix == null ? null : String.format("%s%06d", prefix, LAST.getOrDefault(entity, 0) + 1);
    }
}
