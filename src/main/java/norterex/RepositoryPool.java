/*
 * Gives each path to one user at a time. getPrioritizedRepository queues a LockRequest on the
 * path's PathLock, waits until nobody holds the lock and no other pending request has a lower
 * priority number, then returns a new LocalHgRepository. releaseRepository closes that repository,
 * clears the holder and wakes the waiters. Both maps change under the locks monitor, which is
 * taken first whenever a PathLock is also held. releaseAll releases every outstanding repository
 * and records it in disposed, so a later release of it is tolerated.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositoryPool implements PrioritizedRepositoryProvider {
  private static final boolean debug = Settings.getBoolean("repository.pool.debug", false);
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.repository.pool");

  private final Connector factory;
  private final Map locks;
  private final Map openedAt;
  private Set disposed;

  public RepositoryPool(@NotNull Connector factory) {
    this.locks = new HashMap();
    this.openedAt = new HashMap();
    this.factory = factory;
  }

  @NotNull
  @Override
  public LocalHgRepository getRepository(@NotNull Path path) {
    return this.getPrioritizedRepository(path, 0);
  }

  @NotNull
  @Override
  public LocalHgRepository getPrioritizedRepository(@NotNull Path path, int priority) {
    Checks.check(priority >= 0);
    LockRequest request = new LockRequest(Thread.currentThread().getName(), priority);
    PathLock lock;
    synchronized(this.locks) {
      lock = (PathLock)this.locks.get(path);
      if (lock == null) {
        lock = new PathLock();
        this.locks.put(path, lock);
      }

      // The request joins the queue while locks is still held. releaseRepository drops a path's
      // entry only when its queue is empty, so it cannot remove this PathLock before the request
      // is in it.
      synchronized(lock) {
        lock.requests.add(request);
      }
    }

    synchronized(lock) {
      if (debug) {
        log.debug("REQUEST: " + path + " (" + lock.requests + ")", new Exception());
      }

      while(true) {
        // Equal priorities do not block each other. For example, with no holder and waiting
        // priorities 0 and 1, the 1 request waits and the 0 request takes the lock.
        boolean queued = lock.holder != null;
        // a pending request with a lower priority number goes first
        for (LockRequest otherRequest : (List<LockRequest>)lock.requests) {
          if (otherRequest != request && otherRequest.priority < priority) {
            queued = true;
            break;
          }
        }

        if (!queued) {
          Checks.check(lock.requests.remove(request));
          lock.holder = request;
          if (debug) {
            log.debug("LOCK: " + path + " (" + lock.requests + ")", new Exception());
          }
          break;
        }

        ThreadUtils.waitFor(lock);
      }
    }

    LocalHgRepository repository = new LocalHgRepository(path, this, this.factory);
    synchronized(this.locks) {
      // The Throwable captures the stack at opening time as the repository's openedAt entry.
      this.openedAt.put(repository, new Throwable());
    }

    return repository;
  }

  @Override
  public void releaseRepository(@NotNull LocalHgRepository repository) {
    Path path = repository.getRoot();
    // Closing before clearing the holder means the next waiter gets the path only once this
    // repository is closed.
    repository.close();
    synchronized(this.locks) {
      PathLock lock = (PathLock)this.locks.get(path);
      if (lock != null) {
        synchronized(lock) {
          lock.holder = null;
          if (lock.requests.isEmpty()) {
            this.locks.remove(path);
          }

          lock.notifyAll();
          this.openedAt.remove(repository);
          if (debug) {
            log.debug("DISPOSE: " + path + " (" + lock.requests + ")", new Exception());
          }

        }
      } else {
        // A missing lock is accepted only after releaseAll has run, and then only for a repository
        // it disposed or one still recorded as opened.
        if (this.disposed == null) {
          throw new WrappedException();
        }

        boolean wasDisposed = this.disposed.contains(repository);
        boolean wasLost = this.openedAt.containsKey(repository);
        Checks.check(wasDisposed || wasLost);
      }
    }
  }

  public void releaseAll() {
    synchronized(this.locks) {
      if (this.disposed == null) {
        this.disposed = new HashSet();
      }

      // Iterates over a copy because releaseRepository removes entries from openedAt; the
      // reentrant locks monitor lets those nested calls proceed.
      for (LocalHgRepository repository : (Set<LocalHgRepository>)new HashSet(this.openedAt.keySet())) {
        this.releaseRepository(repository);
        this.disposed.add(repository);
      }

      this.openedAt.clear();
      // Locks that still have a holder or waiting requests stay, so later releases find them.
      for (Path path : (Set<Path>)new HashSet(this.locks.keySet())) {
        PathLock lock = (PathLock)this.locks.get(path);
        synchronized(lock) {
          if (lock.holder == null && lock.requests.isEmpty()) {
            this.locks.remove(path);
          }
        }
      }
    }
  }
}
