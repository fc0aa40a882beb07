package norterex;

import org.eclipse.swt.SWT;

/**
 * Keys bound together with modifiers to actions of views.
 */
public final class KeyModifiers {
    /** The key that runs a view's delete action on its selection (Enter runs its default selection). */
    public static final int DEFAULT = SWT.DEL;

    private KeyModifiers() {
    }
}
