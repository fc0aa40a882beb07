package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The names of the modifier keys as the platform's shortcuts use them.
 */
final class KeyTexts {
    private KeyTexts() {
    }

    /** The key of SWT.MOD1: Cmd on macOS, else Ctrl. */
    @NotNull
    static String primaryModifier() {
        return SWT.MOD1 == SWT.COMMAND ? "Cmd" : "Ctrl";
    }

    /** The key of SWT.MOD2, Shift. */
    @NotNull
    static String secondaryModifier() {
        return "Shift";
    }
}
