/*
 * Stand-in host: the start. Reads commands, one a line, from the files named as arguments or from
 * standard input, and prints what a user would see. Blank lines and lines starting with # are
 * skipped. A command that fails prints "! " and the message the user would see, and the run goes
 * on.
 *
 *   load FILE                      rows per entity from a JSON file {"entity": [{...}, ...]}
 *   user ID                        the current user
 *   revoke USERID KEY [ID,ID...]   takes a permission from a user, leaving only the values listed
 *                                  (KEY: ENTITY.DIMENSION for a data permission); the open forms
 *                                  of the entity learn that their rights changed
 *   workflow CLASS BILLID [ENTITY] [result=approve|reject]
 *                                  runs a workflow callback on the bill (with the current task's
 *                                  result), or prints the users a participant plug-in names
 *   rows ENTITY [FIELD,FIELD...]   prints the stored rows (all set fields, or those named)
 *
 * and the commands on forms of FormCommands, on lists of ListCommands, and import and export
 * (Imports). After each command the runner prints, indented, what
 * the user saw happen: messages, confirm boxes, forms opened and closed, operations run.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class Runner {

    /** A command: the words after its name. */
    public interface Command {
        void run(String[] args) throws Exception;
    }

    private final Map<String, Command> commands = new LinkedHashMap<>();

    private final PrintStream out;

    private Path base = Paths.get(".");

    public Runner(PrintStream out) {
        this.out = out;
        commands.put("load", args -> load(resolve(args[0])));
        commands.put("user", args -> RequestContext.get().setCurrUserId(Long.parseLong(args[0])));
        commands.put("revoke", args -> {
            Permissions.revoke(Long.parseLong(args[0]), args[1], args.length > 2 ? Arrays.asList((Object[]) args[2].split(",")) : new ArrayList<>());
            Forms.revoked(args[1], args.length > 2);
        });
        commands.put("workflow", this::workflow);
        commands.put("rows", this::rows);
        new FormCommands(this).install(commands);
        new ListCommands(this).install(commands);
        new Imports(this).install(commands);
    }

    public static void main(String[] args) throws IOException {
        Runner runner = new Runner(System.out);
        if (args.length == 0) {
            runner.run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        }
        for (String file : args) {
            runner.runFile(Paths.get(file));
        }
    }

    public void runFile(Path file) throws IOException {
        base = file.toAbsolutePath().getParent();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            run(reader);
        }
    }

    public void run(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            execute(line);
        }
    }

    /** Runs one command line and prints what comes of it. */
    public void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        out.println("> " + trimmed);
        RequestContext.get().newTrace();
        String[] words = trimmed.split("\\s+", 2);
        Command command = commands.get(words[0]);
        try {
            if (command == null) {
                throw new IllegalArgumentException("unknown command " + words[0]);
            }
            command.run(words.length > 1 ? words[1].trim().split("\\s+") : new String[0]);
            Screen.take().forEach(shown -> out.println("  " + shown));
        } catch (Exception e) {
            Screen.take().forEach(shown -> out.println("  " + shown));
            out.println("! " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    void print(String line) {
        out.println(line);
    }

    Path resolve(String name) {
        Path path = Paths.get(name);
        return path.isAbsolute() || Files.exists(path) ? path : base.resolve(name);
    }

    private void load(Path file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            List<Map<String, Object>> plain = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                plain.add(rows.getJSONObject(i));
            }
            Store.get().insert(entity, plain);
            out.println(entity + ": " + rows.size() + " rows");
        }
    }

    /**
     * Runs a workflow plug-in on a bill: a participant plug-in (one that computes users) prints the
     * users it names; a callback is notified, with the current task's result where one is given
     * (result=approve|reject).
     */
    private void workflow(String[] args) throws ReflectiveOperationException {
        IWorkflowPlugin plugin = (IWorkflowPlugin) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String billId = args[1];
        String entity = "";
        String result = null;
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("result=")) {
                result = args[i].substring("result=".length());
            } else {
                entity = args[i];
            }
        }
        String taskResult = result;
        String entityNumber = entity;
        AgentExecution execution = new AgentExecution() {
            @Override
            public String getBusinessKey() {
                return billId;
            }

            @Override
            public String getEntityNumber() {
                return entityNumber;
            }

            @Override
            public Object getCurrentTaskResult(WFTaskResultEnum kind) {
                return kind == WFTaskResultEnum.auditType ? taskResult : null;
            }
        };
        if (plugin.getClass().getMethod("calcUserIds", AgentExecution.class).getDeclaringClass() != IWorkflowPlugin.class) {
            out.println("participants " + plugin.calcUserIds(execution));
            return;
        }
        plugin.notify(execution);
        out.println("workflow done");
    }

    private void rows(String[] args) {
        String[] fields = args.length > 1 ? args[1].split(",") : null;
        for (Map<String, Object> row : Store.get().rows(args[0])) {
            out.println(args[0] + " " + text(row, fields));
        }
    }

    @SuppressWarnings("unchecked")
    private static String text(Map<String, Object> row, String[] fields) {
        StringBuilder text = new StringBuilder("{");
        Iterable<String> names = fields == null ? row.keySet() : Arrays.asList(fields);
        for (String name : names) {
            Object value = row.get(name);
            if (fields == null && (value == null || "".equals(value) || value instanceof List && ((List<?>) value).isEmpty())) {
                continue;
            }
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(name).append('=');
            if (value instanceof List) {
                List<Object> items = (List<Object>) value;
                text.append('[');
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    text.append(i > 0 ? ", " : "").append(item instanceof Map ? text((Map<String, Object>) item, null) : Values.text(item));
                }
                text.append(']');
            } else {
                text.append(Values.text(value));
            }
        }
        return text.append('}').toString();
    }
}
