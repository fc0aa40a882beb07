package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions the user chose in a rebase view, by commit; changed while the view is open.
 */
public final class RebaseSessionState {
    private final Map<CommitId, String> actions = new HashMap<>();

    /** The action chosen for the commit, e.g. "pick" or "squash"; null when none was chosen. */
    @Nullable
    public synchronized String getAction(@NotNull CommitId commit) {
        return actions.get(commit);
    }

    public synchronized void setAction(@NotNull CommitId commit, @NotNull String action) {
        actions.put(commit, action);
    }
}
