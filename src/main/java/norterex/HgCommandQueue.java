/*
 * Commands are queued onto one background thread and run in the order they arrive. Each command
 * gets a fresh repository provider built from the context's command runner. A non-null result goes
 * to deliver, which hands it back over the dialog parent. Failures are logged and reported. The
 * roots of the repositories a command changed are collected while it runs and refreshed once it
 * ends.
 */
package norterex;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the commands of the Mercurial log and blame windows of a repository one after the other in
 * a background thread. The commands open their repositories through the application's Mercurial
 * context; their output goes to the log, a failure is shown over the dialog parent, and the
 * repositories a command changed are refreshed afterwards.
 */
final class HgCommandQueue implements OperationHostBase {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.commands");

    @NotNull
    private final HgApplicationContext context;
    @NotNull
    private final DialogParent parent;
    /**
     * A single thread keeps commands from overlapping. It is a daemon thread, so a pending queue
     * does not keep the JVM alive at exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "Mercurial commands");
        thread.setDaemon(true);
        return thread;
    });

    HgCommandQueue(@NotNull HgApplicationContext context, @NotNull DialogParent parent) {
        this.context = context;
        this.parent = parent;
    }

    @Override
    public void scheduleTask(@NotNull QueuedTask task) {
        // The task runs on the same thread as the commands, but without the logging and reporting
        // that the other methods wrap around their work.
        executor.execute(task);
    }

    @Override
    public void schedule(@NotNull Operation operation, @NotNull TaskName name) {
        execute(Command.of(operation), name);
    }

    @Override
    public void scheduleCommand(@NotNull ArgumentCommand command) {
        executor.execute(() -> {
            try {
                deliver(command.run(createProvider(), ProgressDisplay.NONE, ProgressMonitor.NONE, parent));
            }
            catch (MissingCredentialsException e) {
                LOG.info(e.getMessage());
            }
            catch (OperationFailedException e) {
                LOG.error(e.getMessage(), e);
                ErrorReporter.report(e, parent);
            }
        });
    }

    @Override
    public void execute(@NotNull Command command, @NotNull TaskName name) {
        executor.execute(() -> {
            // The LinkedHashSet refreshes each root once, in the order it first changed. The
            // listener and the finally block both lock the set before touching it.
            final Set<Path> changed = new LinkedHashSet<>();
            try {
                deliver(command.execute(createProvider(), new LogOutput(), (repository, kind, success) -> {
                    synchronized (changed) {
                        changed.add(repository.getRoot());
                    }
                }, ProgressDisplay.NONE, ProgressMonitor.NONE));
            }
            catch (CancelledException e) {
                LOG.info("Operation cancelled.");
            }
            catch (OperationFailedException e) {
                LOG.error(e.getMessage(), e);
                ErrorReporter.report(e, parent);
            }
            finally {
                // This runs after success, cancellation or failure alike, since a command may have
                // changed repositories before it stopped.
                synchronized (changed) {
                    for (Path root : changed) {
                        RootChangeHandler.scheduleRefresh(root);
                    }
                }
            }
        });
    }

    @Override
    public void run(@NotNull Command command, @NotNull CommandDescriptor descriptor) {
        final String title = descriptor.getTitle();
        // A descriptor without a title yields an empty task name rather than null.
        execute(command, new TaskName(title != null ? title : ""));
    }

    private void deliver(Result result) {
        // Commands with nothing to hand back return null, and then nothing is delivered.
        if (result != null) {
            ResourceManager.runAsync(() -> result.runInEdt(parent));
        }
    }

    /** Opens the sessions and accesses of the commands' repositories. */
    @NotNull
    private RepositoryProvider createProvider() {
        // The runner is fetched once per provider, so all sessions and accesses of one command
        // share it.
        final HgCommandRunner runner = context.getCommandRunner(parent);
        return new RepositoryProvider() {
            @NotNull
            @Override
            public RepositorySession openSession(@NotNull RootedRepository repository) {
                // Sessions opened here use priority 0.
                return new RepositorySession(repository, runner, 0);
            }

            @NotNull
            @Override
            public RepositoryAccess acquire(@NotNull RepositoryGraph graph) {
                return new HgRepositoryAccess(runner, graph.getPath());
            }
        };
    }

    /** Writes the output of the commands to the log. */
    private static final class LogOutput implements Output {
        @Override
        public CommandListener getMode() {
            return CommandListener.SILENT;
        }

        @Override
        public void writeLine(@NotNull String line) {
            LOG.info(line);
        }

        @Override
        public void writeError(@NotNull String line) {
            LOG.warn(line);
        }
    }
}
