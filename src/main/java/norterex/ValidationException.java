package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Input that cannot be accepted. The message is shown to the user; without one the input is only
 * refused (e.g. a required field still empty). The long form names the control to focus, the key
 * of the message, details and an icon.
 */
public class ValidationException extends Exception {
    @Nullable
    private final Control control;
    @Nullable
    private final String key;
    @Nullable
    private final String details;
    @Nullable
    private final Image icon;

    public ValidationException() {
        this((String) null);
    }

    public ValidationException(@Nullable String message) {
        this((Control) null, null, message, null, null);
    }

    public ValidationException(@Nullable Editor editor, @Nullable String key, @Nullable String message, @Nullable String details) {
        this(editor, key, message, details, null);
    }

    public ValidationException(@Nullable Editor editor, @Nullable String key, @Nullable String message, @Nullable String details, @Nullable Image icon) {
        this(editor != null ? editor.getControl() : null, key, message, details, icon);
    }

    public ValidationException(@Nullable Control control, @Nullable String key, @Nullable String message, @Nullable String details) {
        this(control, key, message, details, null);
    }

    public ValidationException(@Nullable Control control, @Nullable String key, @Nullable String message, @Nullable String details, @Nullable Image icon) {
        super(message);
        this.control = control;
        this.key = key;
        this.details = details;
        this.icon = icon;
    }

    /** The control that holds the refused input, null when none is named. */
    @Nullable
    public Control getControl() {
        return control;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }
}
