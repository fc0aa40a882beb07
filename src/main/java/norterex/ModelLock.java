/*
 * Holds a generation stamp and the shared lock, which lockModel acquires before constructing it;
 * close asserts that the current thread holds the lock, then unlocks it.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class ModelLock implements AutoCloseable {

  private final Generation stamp;
  private final ReentrantLock lock;

  ModelLock(@NotNull Generation stamp, @NotNull ReentrantLock lock) {
    this.stamp = stamp;
    this.lock = lock;
  }

  @Override
  public void close() {
    Assertions.check(lock.isHeldByCurrentThread());
    lock.unlock();
  }

  @NotNull
  public Generation getStamp() {
    return stamp;
  }
}
