/*
 * A label and two radio buttons serving as an Editor. Selection events on either button reach
 * every registered EditorListener. isSelected() reports the first button's state, and setSelected
 * keeps both buttons consistent. The panel returned by getControl is the only widget callers
 * place.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label with a choice between two radio buttons; "selected" means the first one is chosen.
 */
public final class RadioChoice implements Editor {
    @NotNull
    private final Composite control;
    @NotNull
    private final Button first;
    @NotNull
    private final Button second;
    private final List<EditorListener> listeners = new ArrayList<>();

    private RadioChoice(@NotNull Composite control, @NotNull Button first, @NotNull Button second) {
        this.control = control;
        this.first = first;
        this.second = second;
        // Both buttons forward to fireChanged. SWT sends Selection to the button losing its check
        // as well as to the one gaining it, so one change of choice can reach the listeners twice.
        first.addListener(SWT.Selection, e -> fireChanged());
        second.addListener(SWT.Selection, e -> fireChanged());
    }

    /**
     * @param vertical whether the buttons are placed below each other rather than side by side
     */
    @NotNull
    public static RadioChoice create(@Nullable String label, @NotNull String firstChoice, @NotNull String secondChoice,
                                     boolean vertical, @NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        // A true vertical stacks the label and both buttons in a column. Only the left and top
        // margins are zeroed; the others keep RowLayout's defaults.
        final RowLayout layout = new RowLayout(vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
        layout.marginLeft = 0;
        layout.marginTop = 0;
        panel.setLayout(layout);
        if (label != null) {
            new Label(panel, SWT.NONE).setText(label + ":");
        }
        final Button first = new Button(panel, SWT.RADIO);
        first.setText(firstChoice);
        final Button second = new Button(panel, SWT.RADIO);
        second.setText(secondChoice);
        // Starting on the second button means isSelected() is false until the user picks the first
        // one or setSelected(true) is called.
        second.setSelection(true);
        return new RadioChoice(panel, first, second);
    }

    @NotNull
    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public void setEnabled(boolean enabled) {
        first.setEnabled(enabled);
        second.setEnabled(enabled);
    }

    public boolean isSelected() {
        return first.getSelection();
    }

    public void setSelected(boolean selected) {
        // Both buttons are set explicitly, because setting a radio button's selection in code does
        // not uncheck its sibling.
        first.setSelection(selected);
        second.setSelection(!selected);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    /** Lets the dialog's validation run again when the choice changes. */
    public void setValidator(@NotNull EditorRegistry validator) {
        // either choice is valid; the registration makes a change validate the dialog again
        validator.registerCheckingEditor(this, editor -> {
        });
    }

    private void fireChanged() {
        // A copy is iterated, so a listener may register further listeners while it is being
        // notified.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
