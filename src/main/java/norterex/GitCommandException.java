package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git command failed; keeps what the command wrote, so it can be shown with the message.
 */
public class GitCommandException extends OperationFailedException {

    @Nullable
    private final String output;

    public GitCommandException(@Nullable String message, @Nullable String output) {
        super(message, output);
        this.output = output;
    }

    /**
     * What the command wrote, or null.
     */
    @Nullable
    public String getOutputText() {
        return output;
    }

    /**
     * The message followed by the command's output.
     */
    @NotNull
    public String getFullMessage() {
        final String message = getMessage();
        if (output == null || output.isEmpty()) {
            return message != null ? message : "";
        }
        return message != null ? message + "\n\n" + output : output;
    }
}
