/*
 * Connects one repository's refresh controller to the RefreshControllerManager that created it.
 * The constructor passes every argument except the manager up to RefreshController.
 * createController checks its three arguments and then hands the path, preferences and change
 * listener to the manager's abstract createController, so the manager subclass decides how a root
 * is watched.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultRefreshController extends RefreshController {
    final RefreshControllerManager manager;

    DefaultRefreshController(
            RefreshControllerManager controllerManager,
            RefreshableRepositoryModel repository,
            Path path,
            RefreshPreferences preferences,
            RefreshBatchListener listener,
            RefreshTaskFactory factory,
            BackgroundContext executor
    ) {
        super(repository, path, preferences, listener, factory, executor);

        this.manager = controllerManager;
    }

    @Override
    @Nullable
    protected WatchedRoot createController(
            @NotNull Path path,
            @NotNull RefreshPreferences preferences,
            @NotNull FileChangeListener handler
    ) throws IOException {
        if (path == null) {
            throwNullViolation(0);
        }
        if (preferences == null) {
            throwNullViolation(1);
        }
        if (handler == null) {
            throwNullViolation(2);
        }

        // The result may be null, as the annotation allows, and an IOException from the manager
        // reaches the caller unchanged.
        return manager.createController(path, preferences, handler);
    }

    /**
     * Always throws; the index is reported as the argument position, 0 to 2 in parameter order.
     */
    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "" + index);
        throw new IllegalArgumentException(message);
    }
}
