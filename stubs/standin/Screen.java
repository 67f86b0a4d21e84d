/* Stand-in host: what the user sees happen (messages, forms opened and closed, operations run), in order, until the runner prints it. */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Screen {

    private static final List<String> LINES = new ArrayList<>();

    private Screen() {
    }

    public static synchronized void show(String line) {
        LINES.add(line);
    }

    /** The lines shown since the last call. */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
