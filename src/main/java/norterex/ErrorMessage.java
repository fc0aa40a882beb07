package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text of an error raised by an editor.
 */
public final class ErrorMessage {

    private final String message;

    public ErrorMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
