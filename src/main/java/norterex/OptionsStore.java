package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit message a window keeps for its next commit.
 */
public interface OptionsStore {
    void setCommitMessage(@NotNull String message);
}
