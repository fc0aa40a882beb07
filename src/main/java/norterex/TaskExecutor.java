package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs work in the background: pending tasks one after another in the order they were
 * submitted, other tasks at once on a thread of their own. Cancelling stops all tasks that are
 * still waiting or running.
 */
public class TaskExecutor implements Executor {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.task.executor");
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final ExecutorService serial = Executors.newSingleThreadExecutor(TaskExecutor::newThread);
    private final ExecutorService parallel = Executors.newCachedThreadPool(TaskExecutor::newThread);
    private final List<Handle> handles = new ArrayList<>();

    /**
     * The actions and settings are those of the view whose tasks run here; the tasks bring
     * everything they need themselves.
     */
    public TaskExecutor(@NotNull BackgroundContext actions, @NotNull RepoSettings settings) {
    }

    /**
     * Runs the task on the calling thread in the given environment; with a lock source the task
     * runs while that context is locked.
     */
    public static void execute(@NotNull RepositoryTask task, @NotNull ExecutionMode mode,
                               @NotNull RepositoryClientEnvironment environment, @Nullable RepoContext lockSource,
                               @NotNull Output output, @NotNull OperationChangeListener listener,
                               @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final DataSource source = new DataSourceImpl(task.getRepository(), RepoPath.ROOT);
        if (lockSource == null) {
            task.execute(source, environment, output, listener, options, monitor);
            return;
        }
        synchronized (lockSource) {
            task.execute(source, environment, output, listener, options, monitor);
        }
    }

    @Override
    public void execute(@NotNull Runnable command) {
        parallel.execute(command);
    }

    /**
     * Runs the action in the background, reporting its text and progress to the execution
     * context; the token and the returned handle both stop it.
     */
    @NotNull
    public TaskHandle submit(@NotNull ActionBase action, boolean pending, @NotNull ExecutionContext context,
                             @NotNull CancelToken token) {
        final Handle handle = new Handle(token);
        synchronized (handles) {
            handles.add(handle);
        }
        final Runnable work = () -> {
            try {
                if (!handle.isCancelled()) {
                    action.run(new ContextOptions(context), handle);
                }
            }
            catch (Exception e) {
                if (!handle.isCancelled()) {
                    LOG.error("task '" + action.getName() + "' failed", e);
                }
            }
            finally {
                synchronized (handles) {
                    handles.remove(handle);
                }
            }
        };
        (pending ? serial : parallel).execute(work);
        return handle;
    }

    /** Cancels every task that is waiting or running. */
    public void cancel() {
        synchronized (handles) {
            for (Handle handle : handles) {
                handle.cancel();
            }
            handles.clear();
        }
    }

    private static Thread newThread(@NotNull Runnable runnable) {
        final Thread thread = new Thread(runnable, "task-executor-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }

    private static final class Handle implements TaskHandle, ProgressMonitor {
        private final CancelToken token;
        private volatile boolean cancelled;

        Handle(@NotNull CancelToken token) {
            this.token = token;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled || token.isCancelled();
        }
    }

    private static final class ContextOptions implements ProgressDisplay {
        private final ExecutionContext context;

        ContextOptions(@NotNull ExecutionContext context) {
            this.context = context;
        }

        @Override
        public void setText(@Nullable String text) {
            context.setText(text);
        }

        @Override
        public void setProgress(long value, long maxValue) {
            context.setRange(value, maxValue);
        }
    }
}
