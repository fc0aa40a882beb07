/*
 * Immutable record of when a frame entered its idle level, in epoch milliseconds as the scheduler
 * stores it, and which level that is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IdleMark {
  private final long timestamp;
  private final IdleLevel level;

  public IdleMark(long timestamp, @NotNull IdleLevel level) {
    this.timestamp = timestamp;
    this.level = level;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  @NotNull
  public IdleLevel getLevel() {
    return this.level;
  }
}
