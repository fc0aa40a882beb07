package norterex;

public interface LimitCondition {
  /**
   * Condition that always returns <code>false</code>.
   */
  public static final LimitCondition NONE = (commitId, ts) -> false;

  /**
   * Several implementations change state on every call, so call this exactly once per commit.
   */
  boolean isLimitReached(CommitId commitId, long timeStamp);
}
