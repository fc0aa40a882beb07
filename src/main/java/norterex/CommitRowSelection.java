package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a window that the commit actions (add branch or tag, copy, revert, edit message
 * or author, squash) work on: the selected commits with the repository they belong to, as the log
 * window's and the project window's selections give them.
 */
public interface CommitRowSelection {

    /** The selected commits, the commit the window shows and the repository they belong to. */
    @NotNull
    LogCommitSelection getPathFilter();

    /** The selected repository while it is usable; null otherwise. */
    @Nullable
    FileNode getRootNode(boolean hasWarning);

    /** The revision the selection shows, null for none. */
    @Nullable
    GitRevision getContentState(boolean setting);

    default boolean hasRootNode(boolean hasWarning) {
        return getRootNode(hasWarning) != null;
    }
}
