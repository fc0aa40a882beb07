package norterex;

import org.eclipse.swt.SWT;

/**
 * Font styles of dialog texts, relative to the control's font.
 */
public enum FontStyle {
    /** The heading of a dialog: bold and a little larger. */
    dialogHeadline(SWT.BOLD, 2);

    private final int swtStyle;
    private final int heightDelta;

    FontStyle(int swtStyle, int heightDelta) {
        this.swtStyle = swtStyle;
        this.heightDelta = heightDelta;
    }

    public int getSwtStyle() {
        return swtStyle;
    }

    public int getHeightDelta() {
        return heightDelta;
    }
}
