/*
 * Chains two conditions, so that the second is consulted only on calls where the first already
 * reports its limit.
 */
package norterex;

public class ConcatLimit implements LimitCondition {
  private final LimitCondition first;
  private final LimitCondition second;

  public ConcatLimit(LimitCondition first, LimitCondition second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    if (!first.isLimitReached(id, timeStamp)) {
      return false;
    }
    return second.isLimitReached(id, timeStamp);
  }

  @Override
  public String toString() {
    return "concat(" + first + "," + second + ")";
  }
}
