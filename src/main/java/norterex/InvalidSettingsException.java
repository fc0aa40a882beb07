package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings that cannot be saved because of the value of one field.
 */
public class InvalidSettingsException extends EditorValidationException {
    public InvalidSettingsException(@NotNull Object editor, @NotNull String key, @Nullable String message, @Nullable String title) {
        super(editor, key, message, title);
    }
}
