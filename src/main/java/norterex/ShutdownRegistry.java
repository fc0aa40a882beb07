/*
 * Keeps a list of named tasks and runs them from a single JVM shutdown hook, which the static
 * initializer installs when the class is first initialized. At shutdown the hook copies and clears
 * the list under its lock, then runs the copy outside the lock. A task that throws a
 * RuntimeException is logged and the rest still run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tasks run when the application shuts down, the last registered first.
 */
public final class ShutdownRegistry {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.shutdown");
    /**
     * Guarded by its own monitor, which both register and runAll lock.
     */
    private static final List<NamedTask> tasks = new ArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(ShutdownRegistry::runAll, "shutdown-tasks"));
    }

    private ShutdownRegistry() {
    }

    public static void register(@NotNull NamedTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    private static void runAll() {
        final List<NamedTask> toRun;
        synchronized (tasks) {
            toRun = new ArrayList<>(tasks);
            tasks.clear();
        }
        // Walks the copy backwards, so tasks A, B and C registered in that order run as C, B, A.
        for (int i = toRun.size() - 1; i >= 0; i--) {
            final NamedTask task = toRun.get(i);
            try {
                task.run();
            }
            catch (RuntimeException e) {
                LOG.error("Shutdown task '" + task.getName() + "' failed", e);
            }
        }
    }
}
