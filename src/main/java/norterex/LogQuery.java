/*
 * Holds the parameters of one log request (revision bounds, changed-path root, copy-source flag
 * and the list receiving entries) and can dump the collected entries to the warning log.
 */
package norterex;

import java.util.List;

class LogQuery {
  boolean sendCopyFrom;
  final long startRevision;
  final ChangedPathSet logRoot;
  private final List entries;
  final long endRevision;
  public RevisionQuery range;
  final SvnFetcher owner;

  LogQuery(SvnFetcher owner, boolean sendCopyFrom, long startRevision, ChangedPathSet logRoot, List entries, long endRevision, RevisionQuery range) {
    this.owner = owner;
    this.sendCopyFrom = sendCopyFrom;
    this.startRevision = startRevision;
    this.logRoot = logRoot;
    this.entries = entries;
    this.endRevision = endRevision;
    this.range = range;
  }

  /**
   * Reads the shared list as CommitEntry objects; each block shows the timestamp after an r, then
   * the owner, between separator lines.
   */
  public void dump() {
    StringBuilder sb = new StringBuilder();
    sb.append("sendCopyFrom=");
    sb.append(sendCopyFrom);
    sb.append('\n');
    for (CommitEntry cm : (List<CommitEntry>) entries) {
      sb.append("======");
      sb.append('\n');
      sb.append('r');
      sb.append(cm.getTimestamp());
      sb.append('\n');
      sb.append(cm.getOwner());

      sb.append("======");
      sb.append('\n');
    }
    Checks.getLogger().warn(sb.toString());
  }
}
