package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The blame of a line: the commit that last changed it.
 */
public interface LineState {
    @Nullable
    GitCommitInfo getCommitInfo();
}
