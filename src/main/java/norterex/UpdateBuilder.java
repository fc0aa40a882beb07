package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

/**
 * Collects the working copy state reported to an update or switch: which paths are present at
 * which revision and which are missing. The report is replayed in the order the paths were given.
 */
public class UpdateBuilder implements ISVNReporterBaton {

    private static final class Entry {
        final String path;
        final long revision;
        final boolean startEmpty;
        final SVNDepth depth;
        final boolean deleted;

        Entry(String path, long revision, boolean startEmpty, SVNDepth depth, boolean deleted) {
            this.path = path;
            this.revision = revision;
            this.startEmpty = startEmpty;
            this.depth = depth;
            this.deleted = deleted;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    @Nullable
    private Logger2 logger;

    /**
     * Reports the path at the revision; startEmpty makes the server send its whole content.
     */
    public void setPath(@NotNull String path, long revision, boolean startEmpty, @NotNull SVNDepth depth) {
        entries.add(new Entry(path, revision, startEmpty, depth, false));
    }

    /**
     * Reports the path as present in full at the revision.
     */
    public void addPath(@NotNull String path, long revision) {
        setPath(path, revision, false, SVNDepth.INFINITY);
    }

    /**
     * Reports the path as missing.
     */
    public void deletePath(@NotNull String path) {
        entries.add(new Entry(path, -1, false, SVNDepth.INFINITY, true));
    }

    public void clear() {
        entries.clear();
    }

    public void setLogger(@Nullable Logger2 logger) {
        this.logger = logger;
    }

    @Override
    public void report(ISVNReporter reporter) throws SVNException {
        try {
            for (Entry entry : entries) {
                if (entry.deleted) {
                    trace("delete " + entry.path);
                    reporter.deletePath(entry.path);
                } else {
                    trace("set " + entry.path + "@" + entry.revision + (entry.startEmpty ? " empty" : "") + " " + entry.depth);
                    reporter.setPath(entry.path, null, entry.revision, entry.depth, entry.startEmpty);
                }
            }
            reporter.finishReport();
        } catch (SVNException e) {
            reporter.abortReport();
            throw e;
        }
    }

    private void trace(String message) {
        if (logger != null) {
            logger.trace("Report: " + message);
        }
    }
}
