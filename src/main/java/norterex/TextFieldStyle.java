package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Look of a status bar text field.
 */
public final class TextFieldStyle {
    private static final TextFieldStyle DEFAULT = new TextFieldStyle(SWT.LEFT);

    private final int alignment;

    @NotNull
    public static TextFieldStyle getDefault() {
        return DEFAULT;
    }

    private TextFieldStyle(int alignment) {
        this.alignment = alignment;
    }

    /**
     * SWT alignment of the text.
     */
    public int getAlignment() {
        return alignment;
    }
}
