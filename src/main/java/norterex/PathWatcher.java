/*
 * Watches a repository path and notifies the WatchListener only when the RepositoryLock is not
 * held and the changed paths affect the index or the commits.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathWatcher extends FilterOperation {

  /**
   * Read on every notification, and LockedDeleteTask sets it while it refreshes paths.
   */
  final RepositoryLock owner;
  final WatchListener listener;

  PathWatcher(Path path, PathFilter filter, WatchMatcher matcher, BackgroundContext context, RepositoryLock owner,
              WatchListener listener) {
    super(path, filter, matcher, context);
    this.owner = owner;
    this.listener = listener;
  }

  @Nullable
  @Override
  protected Watcher createWatcher(@NotNull Path rootPath,
                                  @NotNull PathFilter configurator,
                                  @NotNull WatchCallback context) throws IOException {
    return WatcherFactory.create(rootPath, configurator, context);
  }

  @Override
  protected void onPathsChanged(Set paths) {
    // Skip notifications while the lock is held
    if (owner.locked) {
      return;
    }
    // Any other change is dropped without notifying the listener.
    ChangeSnapshot makeup = RootChangeHandler.snapshotOf(paths);
    if (makeup.isIndexChanged() || makeup.isCommitsChanged()) {
      listener.onChanged();
    }
  }
}
