package norterex;

import org.eclipse.swt.SWT;

/**
 * Common text styles.
 */
public final class Styles {
    /** Plain text in the default color. */
    public static final Style DEFAULT = new Style(SWT.NORMAL);

    private Styles() {
    }
}
