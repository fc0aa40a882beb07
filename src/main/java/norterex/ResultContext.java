package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view a command result is applied to.
 */
public interface ResultContext {

    void selectCommit(@NotNull CommitId commit);
}
