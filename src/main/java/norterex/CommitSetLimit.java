/*
 * Reports the limit as reached once every commit id from a given set has been passed in, in any
 * order.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public class CommitSetLimit implements LimitCondition {
  private final Set commits;

  public CommitSetLimit(Set commitSet) {
    // The constructor copies the set, so removals in isLimitReached leave the caller's set intact.
    commits = new HashSet(commitSet);
  }

  @Override
  public boolean isLimitReached(CommitId id, long timeStamp) {
    // An id outside the set changes nothing, and an empty starting set is reached on the first
    // call.
    commits.remove(id);
    return commits.isEmpty();
  }

  @Override
  public String toString() {
    return "commit(" + commits + ")";
  }
}
