/*
 * Turns each SVNLogEntry from the source into a CommitEntry whose changed paths are made relative
 * to basePath. Paths outside basePath are dropped, except ancestors of basePath that carry a copy
 * source, which become the empty path. A copy source stays relative only when it lies under
 * basePath and its revision is at or after minRevision; otherwise it is flagged out of scope and
 * the whole entry is marked selected.
 */
package norterex;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.PersonIdent;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;

/**
 * Filters, wraps and decorates log entries.
 */
class LogEntryConverter implements CommitIterator {

    /**
     * Must yield SVNLogEntry objects, since next casts each one without a check.
     */
    private final CommitIterator source;
    private final String basePath;
    /**
     * Not final: with trackRevisions this can be raised once during iteration, and
     * hasRecordedRevision blocks any later raise.
     */
    private long minRevision;
    private boolean hasRecordedRevision;
    private final RepositoryUrl url;
    private final String name;
    private final PersonIdentResolver identityResolver;
    private final boolean trackRevisions;

    public LogEntryConverter(CommitIterator source,
                             String basePath,
                             final long minRevision,
                             final RepositoryUrl url,
                             final String name,
                             PersonIdentResolver identityResolver,
                             boolean trackRevisions) {

        this.source = source;
        this.basePath = basePath;
        this.minRevision = minRevision;
        this.hasRecordedRevision = false;
        this.url = url;
        this.name = name;
        this.identityResolver = identityResolver;
        this.trackRevisions = trackRevisions;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public CommitEntry next() {

        SVNLogEntry logEntry = (SVNLogEntry) source.next();
        // A null from the source is passed on as null rather than converted.
        if (logEntry == null) {
            return null;
        }

        long revision = logEntry.getRevision();
        // Example: minRevision 100 and a first entry at 150 set minRevision to 150, and later
        // entries leave it there. An entry at 90 changes nothing and records nothing, so a later
        // entry above 100 can still raise it. The raise happens before the copy checks below, so
        // that entry's own copies are judged against the new value.
        if (minRevision < logEntry.getRevision() && !hasRecordedRevision && trackRevisions) {
            minRevision = logEntry.getRevision();
            hasRecordedRevision = true;
        }

        //noinspection unchecked
        Map<String, SVNLogEntryPath> logChangedPaths = logEntry.getChangedPaths();
        String author = logEntry.getAuthor();
        Date date = logEntry.getDate();
        String message = logEntry.getMessage();

        if (revision < 0) {
            throw new CommitWalkException("Invalid log entry received from the server: " +
                    "its revision is set to " + revision);
        }

        // Convert path and keep only those that are in our domain.
        // Strip paths of ancestors up-to the reporting dir.
        ChangedPathSet changedPaths = new ChangedPathSet();
        boolean hasCopiesFromOutOfScope = false;
        for (String logChangedPath : logChangedPaths.keySet()) {

            SVNLogEntryPath logChangedEntry = logChangedPaths.get(logChangedPath);

            final String entryPath;

            // Server paths start with a slash, and stripping it makes them comparable with
            // basePath.
            logChangedPath = PathUtils.stripLeadingSlash(logChangedPath);
            if (PathUtils.isPrefixPath(logChangedPath, basePath, false)) {
                // Example: basePath trunk and changed path /trunk/src/A.java give src/A.java.
                entryPath = PathUtils.stripPrefix(basePath, logChangedPath);
            } else if (PathUtils.isPrefixPath(basePath, logChangedPath, false) && logChangedEntry.getCopyPath() != null) {
                // A copied ancestor of basePath, such as a parent directory copied in this
                // revision, is recorded as a change to the base itself.
                entryPath = "";
            } else {
                continue;
            }

            String copyFromPath = logChangedEntry.getCopyPath();
            long copyFromRevision = logChangedEntry.getCopyRevision();
            boolean isCopyOutOfScope = false;

            if (copyFromPath != null) {
                copyFromPath = PathUtils.stripLeadingSlash(copyFromPath);

                // is it in our domain? (it must be at or after minRevision)
                if (copyFromRevision >= minRevision && PathUtils.isPrefixPath(copyFromPath, basePath, false)) {
                    copyFromPath = PathUtils.stripPrefix(basePath, copyFromPath);
                } else {
                    isCopyOutOfScope = true;
                    hasCopiesFromOutOfScope = true;
                }
            }

            ChangedPath changedPath = new ChangedPath(entryPath, revision, copyFromPath, copyFromRevision, logChangedEntry.getType(), false);
            changedPath.setCopyOutOfScope(isCopyOutOfScope);
            changedPaths.add(changedPath);
        }

        // A missing date becomes epoch zero, so the identity resolver always receives a date.
        if (date == null) date = new Date(0);

        PersonIdent ident = Checks.check(identityResolver.resolve(author, name, date));

        CommitEntry entry = new CommitEntry(revision, changedPaths, ident, author, message, url, name);

        // Selected is true when at least one kept path has an out-of-scope copy source.
        entry.setSelected(hasCopiesFromOutOfScope);
        return entry;
    }
}
