/*
 * Pairs the working directory's parent with the target of a rebase in progress; RepoState.read
 * builds one only when it has read both ids.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RebaseInfo {

    private final CommitId parent;
    private final CommitId target;

    public RebaseInfo(@NotNull CommitId parent, @NotNull CommitId target) {
        this.parent = parent;
        this.target = target;
    }

    public CommitId getParent() {
        return this.parent;
    }

    public CommitId getTarget() {
        return this.target;
    }
}
