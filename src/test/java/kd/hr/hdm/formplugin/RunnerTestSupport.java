package kd.hr.hdm.formplugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import standin.Forms;
import standin.Permissions;
import standin.Runner;
import standin.Store;

/**
 * Runs commands as the runner does, on a fresh store and user, and reads back what they left.
 */
public abstract class RunnerTestSupport {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private final Runner runner = new Runner(new PrintStream(out, true, StandardCharsets.UTF_8));

    /** Starts again from the data of an example file, as user 1001. */
    protected void start(String dataFile) {
        Store.get().clear();
        Forms.opened().clear();
        Permissions.clear();
        run("load " + dataFile, "user 1001");
    }

    /** Runs the commands and returns what the runner printed. */
    protected String run(String... commands) {
        out.reset();
        for (String command : commands) {
            runner.execute(command);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    protected static DynamicObject row(String entity, long id) {
        return Store.get().load(entity, id);
    }

    /** The form the user works on. */
    protected static BaseView view() {
        return Forms.current();
    }

    /** The last form of that id opened, such as one shown in a container. */
    protected static BaseView view(String formId) {
        return Forms.find(formId);
    }

    protected static Object value(String field) {
        return view().getModel().getValue(field);
    }

    protected static Object state(String key, String name) {
        return view().getState(key, name);
    }
}
