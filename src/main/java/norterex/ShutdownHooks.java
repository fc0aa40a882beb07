package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work to do when the application ends. Each task runs in its own shutdown hook; a failing task
 * is logged and does not stop the others.
 */
public final class ShutdownHooks {

    private ShutdownHooks() {
    }

    public static void add(@NotNull CallTask task) {
        Thread hook = new Thread(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogFactory.get("norterex.shutdown").error("shutdown task " + task + " failed", e);
            }
        }, "shutdown-hook");
        Runtime.getRuntime().addShutdownHook(hook);
    }
}
