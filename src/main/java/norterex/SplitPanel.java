package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Two side-by-side parts with a sash between them; the first part's share of the width can be set
 * before the parts are created.
 */
public class SplitPanel extends SashForm {

    private double weight = -1;

    public SplitPanel(Composite parent) {
        super(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        // The parts are created after the panel, so the share is applied once they are laid out.
        addListener(SWT.Resize, e -> applyWeight());
    }

    /** The first part's share of the width, between 0 and 1. */
    public void setWeight(double weight) {
        this.weight = weight;
        applyWeight();
    }

    private void applyWeight() {
        if (weight < 0) {
            return;
        }
        int parts = 0;
        for (Control child : getChildren()) {
            if (!(child instanceof org.eclipse.swt.widgets.Sash)) {
                parts++;
            }
        }
        if (parts != 2) {
            return;
        }
        final int first = (int) Math.round(weight * 1000);
        setWeights(first, 1000 - first);
        weight = -1;
    }
}
