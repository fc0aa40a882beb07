package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognizes the error lines a merge prints, so the output view can name the problem; each match
 * is a key below the matcher's prefix and whether the user can resolve it in the working tree.
 */
public final class TaskMatcher implements OutputMatcher {
    @NotNull
    private final String prefix;

    private TaskMatcher(@NotNull String prefix) {
        this.prefix = prefix;
    }

    /**
     * The matcher for the given key; the branch store is the one the merge works on.
     */
    @NotNull
    public static TaskMatcher forKey(@NotNull String key, @Nullable Object branches) {
        return new TaskMatcher(key);
    }

    @NotNull
    public String getPrefix() {
        return prefix;
    }

    /**
     * @return the key and whether the problem can be resolved, or null for a line that is not known
     */
    @Nullable
    public ControlPair match(@NotNull String line) {
        final String text = line.trim();
        if (text.startsWith("CONFLICT") || text.startsWith("Automatic merge failed")) {
            return new ControlPair("conflict", Boolean.TRUE);
        }
        if (text.startsWith("error: Your local changes to the following files would be overwritten")) {
            return new ControlPair("localChanges", Boolean.FALSE);
        }
        if (text.startsWith("error: The following untracked working tree files would be overwritten")) {
            return new ControlPair("untrackedFiles", Boolean.FALSE);
        }
        if (text.startsWith("fatal: refusing to merge unrelated histories")) {
            return new ControlPair("unrelatedHistories", Boolean.FALSE);
        }
        if (text.startsWith("fatal: Not possible to fast-forward")) {
            return new ControlPair("noFastForward", Boolean.FALSE);
        }
        return null;
    }
}
