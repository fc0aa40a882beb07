/*
 * Turns a commit message into a PushDecision; DEFAULT wraps the unchanged message with a null
 * second argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitMessageParser {

    CommitMessageParser DEFAULT = (message) -> new PushDecision(message, null);

    @NotNull
    PushDecision parseCommitMessageAndMetaData(@NotNull String message);
}
