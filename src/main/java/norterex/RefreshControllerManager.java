/*
 * Keeps one DefaultRefreshController per registered repository model and acts as the factory those
 * controllers call to watch their roots. register builds a controller for the repository's path
 * with the shared listener, executor, settings and task factory, stores it, and starts it on the
 * executor. unregister removes the controller and disposes it on the executor. Map access is
 * guarded by this object's monitor, while start and dispose run later on the executor, outside it.
 * canRefresh combines the global settings with each controller's readiness.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefreshControllerManager implements RootIndexer {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.refresh");

    /**
     * Repository model to its controller. Keys are looked up by the model's equals and hashCode.
     */
    @NotNull
    private final Map controllers;
    @NotNull
    private final RefreshBatchListener listener;
    @NotNull
    private final BackgroundContext executor;
    @NotNull
    private final RefreshPreferences settings;
    @NotNull
    private final RefreshTaskFactory taskFactory;

    /**
     * Each DefaultRefreshController calls this to create its watched root.
     */
    protected abstract WatchedRoot createController(
            @NotNull Path path,
            @NotNull RefreshPreferences preferences,
            @NotNull FileChangeListener handler
    ) throws IOException;

    protected RefreshControllerManager(
            @NotNull RefreshBatchListener listener,
            @NotNull BackgroundContext executor,
            @NotNull RefreshPreferences settings,
            @NotNull RefreshTaskFactory taskFactory
    ) {
        if (listener == null) {
            throwNullViolation(0);
        }
        if (executor == null) {
            throwNullViolation(1);
        }
        if (settings == null) {
            throwNullViolation(2);
        }
        if (taskFactory == null) {
            throwNullViolation(3);
        }

        controllers = new HashMap();
        this.listener = listener;
        this.executor = executor;
        this.settings = settings;
        this.taskFactory = taskFactory;
    }

    public synchronized void register(@NotNull final RefreshableRepositoryModel repository) {
        if (repository == null) {
            throwNullViolation(4);
        }
        // Registering the same repository twice trips this assertion, so unregister must come
        // first.
        Assertions.check(!controllers.containsKey(repository));

        DefaultRefreshController controller = new DefaultRefreshController(
                this,
                repository,
                repository.getPath(),
                settings,
                listener,
                taskFactory,
                executor
        );

        controllers.put(repository, controller);
        // The start is only queued, so the controller may not be running yet when register
        // returns.
        executor.execute(() -> controller.start());
    }

    public synchronized void unregister(final RefreshableRepositoryModel repository) {
        // Removal happens at once under the monitor, so the same repository can be registered
        // again even before the old controller's dispose has run.
        final RefreshController controller = (RefreshController) controllers.remove(repository);
        if (controller == null) {
            return;
        }

        executor.execute(() -> controller.dispose());
    }

    public synchronized void stopRefresh(final RefreshableRepositoryModel repository) {
        final RefreshController controller = (RefreshController) controllers.get(repository);
        // A repository that is not registered is ignored, and stopping does not unregister it.
        if (controller == null) {
            return;
        }
        controller.stop();
    }

    @Nullable
    public synchronized Set getPendingPaths(final RefreshableRepositoryModel repository) {
        final RefreshController controller = (RefreshController) controllers.get(repository);
        if (controller == null) {
            // null means the repository is not registered; a registered controller with nothing
            // pending yields an empty set.
            return null;
        }

        // A new set is returned, so callers can iterate it without holding this monitor.
        return new HashSet(controller.getPendingPaths());
    }

    /**
     * Not synchronized; each map read takes the monitor. An empty collection returns true
     * when refresh is enabled.
     */
    public boolean canRefresh(final Collection repositories) {
        try {
            if (!settings.isEnabled() || settings.isSuspended()) {
                return false;
            }

            for (RefreshableRepositoryModel repository : (Collection<RefreshableRepositoryModel>) repositories) {
                final RefreshController controller;
                synchronized (this) {
                    // The monitor is held only for the lookup, so isReady runs without this
                    // object's lock.
                    controller = (RefreshController) controllers.get(repository);
                }
                if (controller == null) {
                    // A missing controller is logged and ends the check with false.
                    LOG.error("No controllers registered for " + repository.getPath() + ".");
                    return false;
                }
                if (!controller.isReady()) {
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }

    private static void throwNullViolation(final int index) {
        // The repository of register() is that method's parameter 0
        final String parameter = index == 4 ? "0" : "" + index;
        final String message = String.format("Argument %s for @NotNull parameter must not be null", parameter);
        throw new IllegalArgumentException(message);
    }
}
