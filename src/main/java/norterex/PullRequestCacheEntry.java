package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of one repository read from its hosting provider, by branch.
 */
public final class PullRequestCacheEntry {

    /** The diff context that gives every line of a file a position in the diff. */
    public static final DiffContext FULL_CONTEXT = new DiffContext(Integer.MAX_VALUE);

    private final Map<String, PullRequestEntry> entries = new LinkedHashMap<>();

    public synchronized void put(@NotNull PullRequestEntry entry) {
        entries.put(entry.getBranchName(), entry);
    }

    @Nullable
    public synchronized PullRequestEntry get(@NotNull String branchName) {
        return entries.get(branchName);
    }

    /**
     * How many unchanged lines a diff shows around each change.
     */
    public static final class DiffContext {
        private final int contextLines;

        private DiffContext(int contextLines) {
            this.contextLines = contextLines;
        }

        public int getContextLines() {
            return contextLines;
        }
    }
}
