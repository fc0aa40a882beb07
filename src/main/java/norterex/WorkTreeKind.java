package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of a repository's work tree, which decides how commit messages are read: a plain Git
 * work tree keeps the whole message.
 */
public class WorkTreeKind implements CommitMessageParser {
    public static final WorkTreeKind DEFAULT = new WorkTreeKind();

    protected WorkTreeKind() {
    }

    @NotNull
    @Override
    public PushDecision parseCommitMessageAndMetaData(@NotNull String message) {
        return new PushDecision(message, null);
    }
}
