package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * How modifier keys are written in texts: as symbols on macOS (⌘⇧A), as names joined with "+"
 * elsewhere (Ctrl+Shift+A).
 */
public final class ModifierFormat {

    private final boolean symbols;

    public ModifierFormat(boolean symbols) {
        this.symbols = symbols;
    }

    @NotNull
    public static ModifierFormat forPlatform() {
        return new ModifierFormat(Platform.isMac());
    }

    /**
     * The text for an SWT accelerator, such as SWT.MOD1 | 'A'.
     */
    @NotNull
    public String format(int accelerator) {
        StringBuilder text = new StringBuilder();
        if (symbols) {
            if ((accelerator & SWT.CTRL) != 0) text.append('\u2303');
            if ((accelerator & SWT.ALT) != 0) text.append('\u2325');
            if ((accelerator & SWT.SHIFT) != 0) text.append('\u21E7');
            if ((accelerator & SWT.COMMAND) != 0) text.append('\u2318');
        } else {
            if ((accelerator & SWT.CTRL) != 0) text.append("Ctrl+");
            if ((accelerator & SWT.ALT) != 0) text.append("Alt+");
            if ((accelerator & SWT.SHIFT) != 0) text.append("Shift+");
            if ((accelerator & SWT.COMMAND) != 0) text.append("Cmd+");
        }
        int key = accelerator & SWT.KEY_MASK;
        if (key != 0) {
            text.append(Character.toUpperCase((char) key));
        }
        return text.toString();
    }
}
