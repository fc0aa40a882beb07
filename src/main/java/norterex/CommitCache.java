package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Commits read so far, by id; each id is loaded once until the cache is cleared.
 */
public class CommitCache {

    private final Map<CommitId, GitCommitInfo> commits = new HashMap<>();

    @NotNull
    public synchronized GitCommitInfo getOrLoad(@NotNull CommitId id, @NotNull Function<CommitId, GitCommitInfo> loader) {
        GitCommitInfo commit = commits.get(id);
        if (commit == null) {
            commit = loader.apply(id);
            commits.put(id, commit);
        }
        return commit;
    }

    public synchronized int size() {
        return commits.size();
    }

    public synchronized void clear() {
        commits.clear();
    }
}
