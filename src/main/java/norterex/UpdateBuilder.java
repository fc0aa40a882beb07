package norterex;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

/**
 * Collects the working copy state reported to an update or switch: which paths are present at
 * which revision and which are missing. A report names each path once, the first state given for it,
 * and a directory's paths follow the directory (the order the server reads them in).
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

    private final Map<String, Entry> entries = new TreeMap<>(Comparator.comparing((String path) -> path.replace('/', '\u0000')));
    @Nullable
    private JdkLogger logger;

    /**
     * Reports the path at the revision; startEmpty makes the server send its whole content.
     */
    public void setPath(@NotNull String path, long revision, boolean startEmpty, @NotNull SVNDepth depth) {
        entries.putIfAbsent(path, new Entry(path, revision, startEmpty, depth, false));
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
        entries.putIfAbsent(path, new Entry(path, -1, false, SVNDepth.INFINITY, true));
    }

    public void clear() {
        entries.clear();
    }

    public void setLogger(@Nullable JdkLogger logger) {
        this.logger = logger;
    }

    @Override
    public void report(ISVNReporter reporter) throws SVNException {
        try {
            for (Entry entry : entries.values()) {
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
