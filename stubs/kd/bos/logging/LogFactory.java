/*
 * Stand-in of the host platform: loggers, writing to standard error as the system property
 * standin.log asks: "warn" for warnings and errors, "info" for all; nothing without it. "{}" marks
 * take the arguments in turn; a last Throwable argument left over is printed after the message.
 */
package kd.bos.logging;

public class LogFactory {

    private static final String LEVEL = System.getProperty("standin.log", "");

    private static final boolean INFO = "info".equals(LEVEL);

    private static final boolean WARN = INFO || "warn".equals(LEVEL);

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                if (INFO) {
                    print("INFO", message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                if (WARN) {
                    print("WARN", message, args);
                }
            }

            @Override
            public void error(String message, Object... args) {
                if (WARN) {
                    print("ERROR", message, args);
                }
            }

            @Override
            public void error(Throwable error) {
                error("{}", error);
            }

            private void print(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder();
                int next = 0;
                int from = 0;
                String template = String.valueOf(message);
                for (int at = template.indexOf("{}"); at >= 0; at = template.indexOf("{}", from)) {
                    text.append(template, from, at);
                    text.append(next < args.length ? args[next++] : "{}");
                    from = at + 2;
                }
                text.append(template.substring(from));
                System.err.println("[" + level + "] " + name + ": " + text);
                if (next < args.length && args[args.length - 1] instanceof Throwable) {
                    System.err.println("    " + args[args.length - 1]);
                }
            }
        };
    }
}
