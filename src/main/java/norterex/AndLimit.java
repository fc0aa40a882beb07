/*
 * Reports a limit as reached only when both wrapped conditions report it for the same commit and
 * timestamp.
 */
package norterex;

public class AndLimit implements LimitCondition {
  private final LimitCondition first;
  private final LimitCondition second;

  public AndLimit(LimitCondition first, LimitCondition second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    // The single & calls both conditions on every call, so a stateful one such as CountingLimit
    // still advances when the other returns false.
    return first.isLimitReached(id, timeStamp) & second.isLimitReached(id, timeStamp);
  }

  @Override
  public String toString() {
    return "and(" + first + "," + second + ")";
  }
}
