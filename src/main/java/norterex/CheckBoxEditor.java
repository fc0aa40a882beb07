/*
 * Wraps an SWT check button as an Editor and tells every registered listener when its ticked state
 * changes, whether a click or setChecked changed it. The ticked state (isChecked) is kept apart
 * from isSelected, which only says whether the box is visible and enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A check box editor. The box counts as selected only while it is offered to the user, that is
 * visible and enabled; whether it is ticked is told by isChecked.
 */
public class CheckBoxEditor implements Editor {

    private final Button button;
    private final List<EditorListener> listeners = new ArrayList<>();

    public CheckBoxEditor(@NotNull String label, @NotNull Composite parent) {
        this.button = new Button(parent, SWT.CHECK);
        this.button.setText(label);
        // SWT sends Selection for user clicks but not for setSelection, which is why setChecked
        // fires on its own.
        this.button.addListener(SWT.Selection, e -> fireChanged());
    }

    @NotNull
    public Control getControl() {
        return button;
    }

    public boolean isChecked() {
        return button.getSelection();
    }

    public void setChecked(boolean checked) {
        // Notifies only on a real change, so setting the current value again tells no one.
        if (button.getSelection() != checked) {
            button.setSelection(checked);
            fireChanged();
        }
    }

    public boolean isSelected() {
        // getVisible is the button's own flag and ignores hidden parents, so a box inside a hidden
        // panel can still count as selected.
        return button.getVisible() && button.getEnabled();
    }

    public boolean isEnabled() {
        return button.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setVisible(boolean visible) {
        button.setVisible(visible);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addTo(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(button);
    }

    private void fireChanged() {
        // Iterates over a copy, so a listener may add listeners while being notified without a
        // ConcurrentModificationException.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
