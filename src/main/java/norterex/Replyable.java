package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A comment in a review thread that can be replied to, at a line of a file.
 */
public interface Replyable {
    /** Whether the user is asked to reply. */
    boolean isReplyRequested();

    int getLineNumber();

    @Nullable
    RepoPath getFilePath();
}
