/*
 * Stand-in for the platform scheduler: the start of this project. Opens the store, loads an
 * optional SQL file, creates the task with its no-argument constructor and calls execute with the
 * request context (user id from the system property wtc.user.id) and the key=value parameters.
 * Usage: TaskLauncher <task class> [--sql file.sql] [key=value ...]
 */
package kd.bos.schedule.executor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

public final class TaskLauncher {

    private TaskLauncher() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        if (args.length == 0) {
            System.err.println("Usage: TaskLauncher <task class> [--sql file.sql] [key=value ...]");
            System.exit(2);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        String sqlFile = null;
        for (int i = 1; i < args.length; i++) {
            if ("--sql".equals(args[i]) && i + 1 < args.length) {
                sqlFile = args[++i];
            } else if (args[i].contains("=")) {
                int eq = args[i].indexOf('=');
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        StandInStore store = StandInStore.get();
        if (sqlFile != null) {
            store.runScript(new String(Files.readAllBytes(Paths.get(sqlFile)), StandardCharsets.UTF_8));
        }
        AbstractTask task = (AbstractTask) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        task.taskId = String.valueOf(StandInStore.genId());
        task.execute(RequestContext.get(), params);
    }
}
