/*
 * Holds the watchers for one registered location. The main watcher is required, while the common
 * watcher is null when only one tree is watched.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefreshControllerPair
{
    final FileWatchTask mainWatcher;

    final FileWatchTask commonWatcher;

    protected RefreshControllerPair(@NotNull FileWatchTask mainWatchController, @Nullable FileWatchTask commonWatchController)
    {
        mainWatcher = mainWatchController;
        commonWatcher = commonWatchController;
    }
}
