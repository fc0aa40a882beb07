package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input of an editor that cannot be accepted; it is shown to the user as an error with the
 * message and the detail, and the editor gets the focus.
 */
public class ValidationError extends ValidationException {

    public ValidationError(@NotNull Editor editor, @Nullable String key, @NotNull String message, @Nullable String detail) {
        super(editor, key, message, detail);
    }
}
