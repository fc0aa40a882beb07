package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editor with a label in front of its control; the label is created first, so a grid builder
 * places it in the column before the control.
 */
public abstract class ComboEditor implements Editor {

    @Nullable
    private final Label label;
    private final List<Runnable> listeners = new ArrayList<>();

    protected ComboEditor(@Nullable String label, @NotNull Composite parent) {
        if (label != null) {
            this.label = new Label(parent, SWT.NONE);
            this.label.setText(label.endsWith(":") ? label : label + ":");
        }
        else {
            this.label = null;
        }
    }

    @Override
    @NotNull
    public abstract Control getControl();

    @Nullable
    public Label getLabelControl() {
        return label;
    }

    @Override
    public void setEnabled(boolean enabled) {
        getControl().setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    public void addToFocusGroup(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(getControl());
    }

    /**
     * The listener runs each time the user changes the editor's value.
     */
    public void addChangeListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Tells the change listeners that the value changed, e.g. so that a preview follows it.
     */
    public void refresh() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
