package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error raised while an edit is driven through an {@link SvnEditor}; its code tells which
 * kind of failure the fetch should react to.
 */
public class EditorException extends RuntimeException {

    @NotNull
    private final ErrorCode errorCode;

    public EditorException(@NotNull ErrorCode errorCode, @NotNull String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public EditorException(@NotNull ErrorCode errorCode, @NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @NotNull
    public static EditorException create(@NotNull ErrorCode errorCode, @NotNull ErrorMessage message) {
        return new EditorException(errorCode, message.getMessage());
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
