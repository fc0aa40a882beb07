package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A check box editor of a dialog or page: a labelled check box whose listeners are told when the
 * user checks or unchecks it.
 */
public class AgreementEditor implements Editor {

    @NotNull
    private final Button button;
    private final List<EditorListener> listeners = new CopyOnWriteArrayList<>();

    public AgreementEditor(@Nullable String label, @NotNull Composite parent) {
        this.button = new Button(parent, SWT.CHECK);
        if (label != null) {
            button.setText(label);
        }
        button.addListener(SWT.Selection, e -> fireChanged());
    }

    /** A check box whose tool tip is the provider's text. */
    public AgreementEditor(@Nullable String label, @NotNull ToolTipProvider toolTip, @NotNull Composite parent) {
        this(label, parent);
        toolTip.attach(button);
    }

    @NotNull
    @Override
    public Control getControl() {
        return button;
    }

    public void setText(@Nullable String text) {
        button.setText(text != null ? text : "");
    }

    // The author the sign-off line names, shown as the box's tool tip while one is known.
    public void setAuthorInfo(@NotNull Lookup authorInfo) {
        button.setToolTipText(authorInfo.value != null ? "Signed-off-by: " + authorInfo.value : null);
    }

    // ---- checked state; setting it does not notify the listeners ----

    public boolean isSelected() {
        return button.getSelection();
    }

    public boolean isChecked() {
        return isSelected();
    }

    public boolean isAgreed() {
        return isSelected();
    }

    public boolean isAccepted() {
        return isSelected();
    }

    public boolean isActive() {
        return isSelected();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    // ---- enabled and visible state ----

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return button.isEnabled();
    }

    public void setVisible(boolean visible) {
        button.setVisible(visible);
    }

    public boolean isVisible() {
        return button.getVisible();
    }

    // ---- listeners, told when the user changes the state ----

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addModifyListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addSelectionListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void setListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    /** A change of the state makes the dialog check its input again. */
    public void setValidator(@NotNull EditorRegistry validator) {
        addListener(validator);
    }

    private void fireChanged() {
        for (EditorListener listener : listeners) {
            listener.editorChanged(this);
        }
    }

    // ---- tab order ----

    /** Adds the check box to the focus group, i.e. the tab order of its dialog. */
    public void addToFocusGroup(@NotNull TabOrderGroup group) {
        group.add(button);
    }

    public void setFocusGroup(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void addTo(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void add(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void register(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void bind(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void applyLayout(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }

    public void applyTheme(@NotNull TabOrderGroup group) {
        addToFocusGroup(group);
    }
}
