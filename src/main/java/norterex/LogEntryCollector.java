/*
 * Collects SVN log entries by appending each one, in arrival order, to a list supplied by the
 * caller.
 */
package norterex;

import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

class LogEntryCollector implements ISVNLogEntryHandler {
  final List entries;
  final SvnFetcher owner;

  LogEntryCollector(SvnFetcher owner, List entries) {
    this.owner = owner;
    this.entries = entries;
  }

  public void handleLogEntry(SVNLogEntry logEntry) {
    entries.add(logEntry);
  }
}
