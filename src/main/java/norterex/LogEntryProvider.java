/*
 * Holds the settings for one log walk. On each open call it opens the commit source afresh, feeds
 * the result through a LogEntryConverter and wraps that in a PushbackLogIterator. Nothing is
 * cached, so each returned iterator starts over and tracks minRevision on its own.
 */
package norterex;

/**
 * provides an iterator on a sequence of svn log entries
 */
public class LogEntryProvider implements SvnLogCommand {

    private final CommitSource source;
    private final String name;
    private final String path;
    private final long minRevision;
    private final RepositoryUrl url;
    private final PersonIdentResolver identityResolver;
    private final boolean trackRevisions;

    public LogEntryProvider(CommitSource source,
                            String path,
                            long minRevision,
                            RepositoryUrl url,
                            String name,
                            PersonIdentResolver identityResolver,
                            boolean trackRevisions) {

        this.source = source;
        this.path = path;
        this.minRevision = minRevision;
        this.url = url;
        this.name = name;
        this.identityResolver = identityResolver;
        this.trackRevisions = trackRevisions;
    }

    /**
     * opens a new iterator; call before each iteration.
     *
     * @return an iterator
     */
    @Override
    public LogIterator open()
    throws CommitWalkException {
        // A CommitWalkException from source.open leaves open before any converter is built.
        LogEntryConverter converter = new LogEntryConverter(
                source.open(),
                path,
                minRevision,
                url,
                name,
                identityResolver,
                trackRevisions);
        // Placing the pushback layer outermost lets a caller return an already converted entry and
        // read it again on the next call.
        return new PushbackLogIterator(converter);
    }
}
