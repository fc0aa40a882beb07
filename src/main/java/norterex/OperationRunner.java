package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs operations of a repository window.
 */
public interface OperationRunner {

    void run(@NotNull Operation operation, @NotNull OperationContext context);

    /**
     * Runs the action once the repository configuration allows a commit (a committer identity is
     * known), asking the user over the parent where it does not.
     */
    void run(GitConfigSource config, @NotNull DialogParent parent, @NotNull Runnable action);
}
