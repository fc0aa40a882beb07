package norterex;

import org.eclipse.swt.SWT;

/**
 * Keys bound together with modifiers to actions of views.
 */
public final class KeyModifiers {
    /** The key that runs a view's default action on its selection. */
    public static final int DEFAULT = SWT.CR;

    private KeyModifiers() {
    }
}
