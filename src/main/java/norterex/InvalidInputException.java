package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entered value that cannot be saved; names the editor to focus with the message and details.
 */
public class InvalidInputException extends EditorValidationException {

    public InvalidInputException(@NotNull Object editor, @NotNull String key, @Nullable String message, @Nullable String details) {
        super(editor, key, message, details);
    }
}
