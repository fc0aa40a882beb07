/*
 * Reports the limit as reached once a passed timestamp falls to or below a fixed value.
 */
package norterex;

public class TopoIndexLimit implements LimitCondition {

  private final long topoIndex;

  public TopoIndexLimit(long topoIndex) {
    this.topoIndex = topoIndex;
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    // With topoIndex 10, a timestamp of 10 returns true and a timestamp of 11 returns false.
    return timeStamp <= topoIndex;
  }

  @Override
  public String toString() {
    return "topoIndex(" + topoIndex + ")";
  }
}
