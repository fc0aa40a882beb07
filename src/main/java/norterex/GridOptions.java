package norterex;

import org.eclipse.swt.SWT;

/**
 * How a grid column is sized: whether it takes extra space and its preferred width in pixels.
 */
public final class GridOptions {

    private boolean grab = true;
    private int width = SWT.DEFAULT;

    public boolean isGrab() {
        return grab;
    }

    public void setGrab(boolean grab) {
        this.grab = grab;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
