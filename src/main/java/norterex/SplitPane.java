package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Two controls side by side with a sash between them; the controls are created with this pane as
 * their parent.
 */
public final class SplitPane extends SashForm {

    public SplitPane(@NotNull Composite parent) {
        super(parent, SWT.HORIZONTAL | SWT.SMOOTH);
    }

    /**
     * Gives the first control the given share of the width, the second one the rest; applies to
     * the controls created so far.
     */
    public void setRatio(double ratio) {
        final int children = controlCount();
        if (children < 2) {
            // applied again when the controls exist
            addListener(SWT.Resize, new org.eclipse.swt.widgets.Listener() {
                @Override
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    if (controlCount() >= 2) {
                        removeListener(SWT.Resize, this);
                        setRatio(ratio);
                    }
                }
            });
            return;
        }
        final int first = (int) Math.round(ratio * 1000);
        final int[] weights = new int[children];
        weights[0] = first;
        for (int i = 1; i < children; i++) {
            weights[i] = (1000 - first) / (children - 1);
        }
        setWeights(weights);
    }

    private int controlCount() {
        int count = 0;
        for (org.eclipse.swt.widgets.Control child : getChildren()) {
            if (!(child instanceof org.eclipse.swt.widgets.Sash)) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void checkSubclass() {
        // subclassing the sash form is intended
    }
}
