package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input of an editor that cannot be accepted; it is shown to the user as an error with the
 * message and the detail.
 */
public class ValidationError extends Exception {

    private final Editor editor;
    private final String key;
    private final String detail;

    public ValidationError(@NotNull Editor editor, @Nullable String key, @NotNull String message, @Nullable String detail) {
        super(message);
        this.editor = editor;
        this.key = key;
        this.detail = detail;
    }

    @NotNull
    public Editor getEditor() {
        return editor;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }
}
