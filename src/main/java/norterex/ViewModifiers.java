package norterex;

import org.eclipse.swt.SWT;

/**
 * The modifiers of the key bindings that activate the views of the main window with a digit key:
 * the primary binding and an alternative one.
 */
public final class ViewModifiers {
    public static final int PRIMARY = SWT.ALT;
    public static final int SECONDARY = SWT.MOD1 | SWT.ALT | SWT.SHIFT;

    private ViewModifiers() {
    }
}
