/*
 * Records wall-clock milestones of a status run in milliseconds and formats the durations between
 * them. A milestone left at zero can make a difference negative, in which case it is printed as
 * "?" or skipped. For example, start 1000, fs start 1200 and end 1500 print "500ms status overall,
 * 300ms file system traversal".
 */
package norterex;

public class StatusTimings {
  private long startTime;

  private long treeWalkStart, treeWalkEnd;
  private long fsTraversalStart;
  private long statusEnd;

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    appendTo(b);
    return b.toString();
  }

  public void appendTo(StringBuilder b) {
    long statusOverall = statusEnd - startTime;
    long treeWalk = treeWalkEnd - treeWalkStart;
    long fsTraversal = statusEnd - fsTraversalStart;

    if (statusOverall >= 0) {
      b.append(statusOverall);
    } else {
      b.append("?");
    }

    b.append("ms status overall");

    // The tree walk is printed only when its end was recorded.
    if (treeWalkEnd != 0 && treeWalk >= 0) {
      b.append(", ");
      b.append(treeWalk);
      b.append("ms tree walk");
    }

    if (fsTraversal >= 0) {
      b.append(", ");
      b.append(fsTraversal);
      b.append("ms file system traversal");
    }
  }

  public void markStart() {
    startTime = System.currentTimeMillis();
  }

  public void markFsTraversalStart() {
    fsTraversalStart = System.currentTimeMillis();
  }

  public void markStatusEnd() {
    statusEnd = System.currentTimeMillis();
  }
}
