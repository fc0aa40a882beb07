package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The options remembered for a kind of task (e.g. "git.rebase"), kept per repository branch
 * store.
 */
public final class TaskOptions {
    private final String key;
    private final BranchStore branches;

    private TaskOptions(@NotNull String key, @NotNull BranchStore branches) {
        this.key = key;
        this.branches = branches;
    }

    @NotNull
    public static TaskOptions forKey(@NotNull String key, @NotNull BranchStore branches) {
        return new TaskOptions(key, branches);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public BranchStore getBranches() {
        return branches;
    }
}
