/*
 * Pairs a flag with a PathWatcher on the repository path, and while the flag is set the watcher
 * drops change notifications. acquire and release must alternate, each asserting the opposite
 * state. Only create builds an instance with its watcher set.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class RepositoryLock {

  /**
   * Package-visible so that PathWatcher can read it directly on each notification.
   */
  boolean locked;
  private FilterOperation watcher;


  public static RepositoryLock create(@NotNull final RepositoryHandle repository,
                                      @NotNull final WatchListener listener,
                                      @NotNull final PathFilter filter,
                                      @NotNull final WatchMatcher matcher,
                                      @NotNull final BackgroundContext context) {
    RepositoryLock lock = new RepositoryLock();
    Path path = repository.getPath();
    // The watcher receives this lock before it starts, so even its first notification can check
    // the flag.
    lock.watcher = new PathWatcher(path, filter, matcher, context, lock, listener);
    lock.watcher.start();
    return lock;
  }

  private RepositoryLock() {
  }

  public void acquire() {
    Assertions.assertTrue(!locked);
    this.locked = true;
  }

  public void release() {
    Assertions.assertTrue(locked);
    this.locked = false;
  }

  public void start() {
    watcher.checkNow();
  }

  /**
   * Stops the watcher; no change notification arrives afterwards.
   */
  public void dispose() {
    watcher.stop();
  }
}
