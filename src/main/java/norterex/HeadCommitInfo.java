package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The HEAD commit of a branch panel: its id and its message as stored.
 */
public final class HeadCommitInfo {
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final MessageValue messageValue;

    public HeadCommitInfo(@NotNull CommitId commitId, @NotNull String message) {
        this.commitId = commitId;
        this.messageValue = new MessageValue(message);
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** The message as stored, with backslash escapes. */
    @NotNull
    public MessageValue getMessageValue() {
        return messageValue;
    }

    /** A stored message text. */
    public static final class MessageValue {
        @NotNull
        public final Object value;

        MessageValue(@NotNull String value) {
            this.value = value;
        }
    }
}
