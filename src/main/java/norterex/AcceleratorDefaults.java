package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in key strokes, and the completion key stroke configured for text fields.
 */
public final class AcceleratorDefaults {
    /**
     * Ctrl+Space.
     */
    public static final KeystrokeBinding DEFAULT_COMPLETION = KeystrokeBinding.of(SWT.CTRL, ' ');

    @NotNull
    private static volatile KeystrokeBinding completion = DEFAULT_COMPLETION;

    private AcceleratorDefaults() {
    }

    public static void registerCompletion(@NotNull KeystrokeBinding keyStroke) {
        completion = keyStroke;
    }

    @NotNull
    public static KeystrokeBinding getCompletion() {
        return completion;
    }
}
