package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A radio button editor; the choices of one editor group exclude each other. A choice can be
 * disabled, or made unselectable, which also disables it.
 */
public class ChoiceEditor implements Editor {

    private final Button button;
    private final EditorGroup group;
    private final String label;
    private final List<EditorListener> listeners = new ArrayList<>();
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean editable = true;

    public ChoiceEditor(@NotNull String label, @NotNull EditorGroup group, @NotNull Composite parent) {
        this(label, group, null, parent);
    }

    public ChoiceEditor(@NotNull String label, @NotNull EditorGroup group, @Nullable DetailText detail, @NotNull Composite parent) {
        this.label = label;
        this.group = group;
        this.button = new Button(parent, SWT.RADIO);
        this.button.setText(label);
        group.add(this);
        // SWT sends a selection event to the button that was cleared as well; only the one that
        // became selected takes over the group. The click has already set or cleared this button,
        // so the group sees no change of it: its listeners are told here.
        this.button.addListener(SWT.Selection, e -> {
            if (button.getSelection()) {
                group.select(this);
            }
            fireChanged();
        });
        if (detail != null) {
            detail.bind(text -> button.setText(text == null || text.isEmpty() ? label : label + " (" + text + ")"));
        }
    }

    @NotNull
    public Control getControl() {
        return button;
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    /**
     * The choice tells its listeners also when it was already selected, as the group's default.
     */
    public void select() {
        if (isSelected()) {
            fireChanged();
        }
        group.select(this);
    }

    /**
     * Selecting clears the other choices of the group; clearing leaves the group without a
     * selection.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            select();
        } else if (setButtonSelection(false)) {
            fireChanged();
        }
    }

    public boolean isEnabled() {
        return enabled && selectable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnabled();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        updateEnabled();
    }

    /**
     * A choice that is not editable keeps its state but cannot be changed by the user.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateEnabled();
    }

    public static void setEditorsEnabled(boolean enabled, @NotNull ChoiceEditor... editors) {
        for (ChoiceEditor editor : editors) {
            editor.setEnabled(enabled);
        }
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void setListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    /** A change of the state makes the dialog check its input again. */
    public void setValidator(@NotNull EditorRegistry validator) {
        addListener(validator);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addSelectionListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(button);
    }

    public void addToFocusGroup(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void addTo(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void attachTo(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * True when the button's state changed.
     */
    boolean setButtonSelection(boolean selected) {
        if (button.getSelection() == selected) {
            return false;
        }
        button.setSelection(selected);
        return true;
    }

    void fireChanged() {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }

    private void updateEnabled() {
        button.setEnabled(enabled && selectable && editable);
    }
}
