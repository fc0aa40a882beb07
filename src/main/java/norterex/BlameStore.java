package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The blame results of a view by commit, kept so that going back to a revision needs no new
 * blame. A bounded store forgets the oldest results beyond its limit.
 */
public final class BlameStore {

    private static final int LIMIT = 16;

    private final Map<String, BlameModel> results;

    public BlameStore(boolean bounded) {
        this.results = new LinkedHashMap<String, BlameModel>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, BlameModel> eldest) {
                return bounded && size() > LIMIT;
            }
        };
    }

    public synchronized void put(@NotNull CommitId commit, @NotNull BlameModel model) {
        results.put(commit.getValue(), model);
    }

    @Nullable
    public synchronized BlameModel get(@NotNull CommitId commit) {
        return results.get(commit.getValue());
    }
}
