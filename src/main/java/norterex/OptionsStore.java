package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit messages kept for the next commit of each repository.
 */
public interface OptionsStore {
    /**
     * Keeps the message as the one the next commit of the repository starts with.
     */
    void setCommitMessage(@NotNull RootedRepository repository, @NotNull String message);
}
