/*
 * A thread's queued claim on a path in RepositoryPool; a lower priority number goes first.
 */
package norterex;

class LockRequest {
  private final String threadName;
  final int priority;

  LockRequest(String threadName, int priority) {
    this.threadName = threadName;
    this.priority = priority;
  }

  @Override
  public String toString() {
    return this.priority + "(" + this.threadName + ")";
  }
}
