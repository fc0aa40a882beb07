package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one pass of a tracker found: per commit the ref groups that reach it, the refs per commit
 * if they were kept, and the grouping configuration used.
 */
public final class TrackerResult implements CxCollection {

    @NotNull
    private final Map<CommitId, ResultBatch> results;
    @Nullable
    private final CommentGraph refs;
    @NotNull
    private final TagGroupConfig config;

    @SuppressWarnings("unchecked")
    TrackerResult(@NotNull Map results, @Nullable CommentGraph refs, @NotNull TagGroupConfig config) {
        this.results = Collections.unmodifiableMap(results);
        this.refs = refs;
        this.config = config;
    }

    @NotNull
    public Map<CommitId, ResultBatch> getResults() {
        return results;
    }

    /** The ref groups that reach the commit, null when the pass did not reach it. */
    @Override
    @Nullable
    public ResultBatch get(@NotNull CommitId commitId) {
        return results.get(commitId);
    }

    /** The refs per commit, null unless the tracker was asked to keep them. */
    @Nullable
    public CommentGraph getRefs() {
        return refs;
    }

    @NotNull
    public TagGroupConfig getConfig() {
        return config;
    }
}
