package norterex;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Panel whose children share its space, divided by sashes; one child may be shown alone as the
 * current card.
 */
public class CardStack extends SashForm {
    public CardStack(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Shows only the given child; null shows all children again.
     */
    public void setCard(@Nullable Control control) {
        setMaximizedControl(control);
    }

    /** The child shown alone, null when all are shown. */
    @Nullable
    public Control getCurrentCard() {
        return getMaximizedControl();
    }
}
