/*
 * Acts as its own engine and repository provider, delegating engines, sessions and access to the
 * EngineFactory. Its finisher reloads the listener and then, with the RepositoryLock held,
 * schedules a refresh for each journal path and flushes FilterOperation. Meanwhile the PathWatcher
 * sharing that lock skips the resulting notifications.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class LockedDeleteTask extends AbstractTreeOperation implements EngineProvider, RepositoryProvider {

  private final EngineFactory repository;
  private final RepoSettings settings;
  private final WatchListener listener;
  private final RepositoryLock lock;

  public LockedDeleteTask(@NotNull TaskQueue taskQueue,
                          @NotNull EngineFactory repository, @NotNull RepoSettings context,
                          @NotNull WatchListener listener, @NotNull OutputSinkFactory frame,
                          @NotNull RepositoryLock lock) {
    super(taskQueue, context, frame);
    this.repository = repository;
    this.settings = context;
    this.listener = listener;
    this.lock = lock;
  }

  @Override
  protected JournalFinisher createFinisher(final Set nodes, Command data) {
    return (journal, context, monitor) -> {
      // This runs before the lock is taken, so a VcsException from reload leaves the lock free and
      // skips every refresh.
      listener.reload();
      // Hold the lock so the watcher ignores the changes made here
      lock.acquire();
      try {
        for (Path path : (Set<Path>) journal.getPaths()) {
          RootChangeHandler.scheduleRefresh(path);
        }
        FilterOperation.flush();
      }
      finally {
        lock.release();
      }
    };
  }

  @NotNull
  @Override
  public Engine getEngine(@NotNull RepositoryHandle root) {
    return repository.createEngine(root, 0, settings.getOptions());
  }

  /** The operations of the window open their sessions through the engine factory. */
  @NotNull
  @Override
  public RepositorySession openSession(@NotNull RootedRepository root) throws OperationFailedException {
    return repository.openSession(root);
  }

  @NotNull
  @Override
  public RepositoryAccess acquire(@NotNull RepositoryGraph graph) {
    return repository.acquire(graph);
  }

  /**
   * Each input and argument hook answers with this object, so operations reach the engine factory
   * through the provider methods above.
   */
  protected EngineProvider toEngine(ArgumentCommand data) {
    return this;
  }

  @Override
  protected EngineProvider prepareInput(Command data) {
    return this;
  }

  @Override
  protected Object prepareArgument(ArgumentCommand data) {
    return toEngine(data);
  }
}
