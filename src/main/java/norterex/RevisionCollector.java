package norterex;

import java.util.LinkedList;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * Collects log entries in reverse of arrival order, checking for cancellation on each one.
 */
class RevisionCollector implements ISVNLogEntryHandler {
    final SvnProgressMonitor monitor;
    final LinkedList entries;

    RevisionCollector(SvnProgressMonitor monitor, LinkedList entries) {
        this.monitor = monitor;
        this.entries = entries;
    }

    public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
        LayoutUtils.checkCancel(this.monitor);
        // Prepending reverses the arrival order; findRevision reverses the list again to get it ascending.
        this.entries.addFirst(logEntry);
    }
}
