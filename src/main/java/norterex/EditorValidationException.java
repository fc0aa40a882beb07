package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entered value that cannot be saved: names the editor to focus, and the message to show with
 * its key and title.
 */
public class EditorValidationException extends Exception {
    @NotNull
    private final Object editor;
    @NotNull
    private final String key;
    @Nullable
    private final String title;

    public EditorValidationException(@NotNull Object editor, @NotNull String key, @Nullable String message, @Nullable String title) {
        super(message);
        this.editor = editor;
        this.key = key;
        this.title = title;
    }

    @NotNull
    public Object getEditor() {
        return editor;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Nullable
    public String getTitle() {
        return title;
    }
}
