/*
 * Reports a limit as reached when either wrapped condition reports it for the commit and
 * timestamp.
 */
package norterex;

public class OrLimit implements LimitCondition {
  private final LimitCondition first;
  private final LimitCondition second;

  public OrLimit(LimitCondition first, LimitCondition second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    // Both results are taken before combining, so a stateful second condition still advances when
    // the first already returns true.
    boolean firstReached = first.isLimitReached(id, timeStamp);
    boolean secondReached = second.isLimitReached(id, timeStamp);
    return firstReached | secondReached;
  }

  @Override
  public String toString() {
    return "or(" + first + "," + second + ")";
  }
}
