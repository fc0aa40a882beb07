/*
 * Log handler that prepends the entries whose changed paths relate to one path. Each entry is
 * judged by the first changed path that matches in any of the three checks, and entries with no
 * matching path are skipped.
 */
package norterex;

import java.util.LinkedList;
import java.util.Map;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;

class PathMatchCollector implements ISVNLogEntryHandler {
    final SvnProgressMonitor monitor;
    final String path;
    final LinkedList entries;

    PathMatchCollector(SvnProgressMonitor monitor, String path, LinkedList entries) {
        this.monitor = monitor;
        this.path = path;
        this.entries = entries;
    }

    public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
        LayoutUtils.checkCancel(this.monitor);
        Map paths = logEntry.getChangedPaths();
        if (paths.size() != 0) {
            for (Object pathMapping : paths.entrySet()) {
                Map.Entry mapping = (Map.Entry)pathMapping;
                String pathName = (String)mapping.getKey();
                SVNLogEntryPath entry = (SVNLogEntryPath)mapping.getValue();
                // Log paths carry a leading '/', while this.path is compared without one, so the
                // slash is stripped first.
                if (pathName.startsWith("/")) {
                    pathName = pathName.substring("/".length());
                }

                if (pathName.equals(this.path)) {
                    this.entries.addFirst(logEntry);
                    return;
                }

                // When this check holds, a delete clears every entry collected so far; with
                // findRevision logging newest first, those are the newer revisions. Other change
                // kinds without a copy source are ignored, and the entry's remaining paths are not
                // examined.
                if (PathUtils.isPrefixPath(this.path, pathName, true)) {
                    if ((entry.getType() == 'A' || entry.getType() == 'R' || entry.getType() == 'M') && entry.getCopyPath() != null) {
                        this.entries.addFirst(logEntry);
                    } else if (entry.getType() == 'D') {
                        this.entries.clear();
                    }

                    return;
                }

                if (PathUtils.isPrefixPath(pathName, this.path, true)) {
                    this.entries.addFirst(logEntry);
                    return;
                }
            }
        }
    }
}
