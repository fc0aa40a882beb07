package norterex;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands out the shared model lock together with increasing generation stamps.
 */
public class ModelLockManager {

  /**
   * Stamps are drawn under their own monitor, so nextStamp() works without holding the model lock.
   */
  private final Object monitor = new Object();
  private final ReentrantLock lock = new ReentrantLock();
  private long counter;

  public ModelLockManager() {
  }

  public ModelLock lockModel() {
    lock.lock();
    // The stamp is drawn after the lock is taken, so lock holders get stamps in increasing order.
    return new ModelLock(nextStamp(), lock);
  }

  public Generation nextStamp() {
    synchronized (monitor) {
      return new Generation(++counter);
    }
  }
}
