package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bookmark of a Mercurial working directory state.
 */
public interface BookmarkState {

    @NotNull
    BookmarkRequest getName();

    /**
     * The commit the bookmark points to, or null if it could not be resolved.
     */
    @Nullable
    CommitId getCommit();
}
