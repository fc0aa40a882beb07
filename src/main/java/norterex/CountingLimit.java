/*
 * Counts down once per call and reports the limit once more calls than the given count have been
 * made.
 */
package norterex;

public class CountingLimit implements LimitCondition {
  private int remaining;

  public CountingLimit(int count) {
    remaining = count;
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    // With count 2, calls one and two return false and call three returns true; with count 0 the
    // first call already returns true.
    return --remaining < 0;
  }

  @Override
  public String toString() {
    return "counting(" + remaining + ")";
  }
}
