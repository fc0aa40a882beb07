package norterex;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A labelled drop-down list of items of any type; subclasses tell the text shown for an item.
 */
public abstract class ComboBase implements Editor {

    private final ComboField field;
    private final List<Object> items = new ArrayList<>();
    @Nullable
    private Object applied;

    protected ComboBase(@Nullable String label, @NotNull Composite parent) {
        this(new ComboField(label, parent));
    }

    protected ComboBase(@NotNull ComboField field) {
        this.field = field;
    }

    /**
     * The text shown for the item. The subclasses override one of the names below; each passes
     * on to the next, the last one shows the item's string form.
     */
    @NotNull
    protected String getLabel(@NotNull Object item) {
        return describeItem(item);
    }

    @NotNull
    protected String describeItem(@NotNull Object item) {
        return getBranchName(item);
    }

    @NotNull
    protected String getBranchName(@NotNull Object item) {
        return String.valueOf(item);
    }

    /**
     * Shows the items, the first one selected.
     */
    public void setItems(@NotNull Collection<?> items) {
        this.items.clear();
        this.items.addAll(items);
        final List<String> labels = new ArrayList<>(items.size());
        for (Object item : items) {
            labels.add(getLabel(item));
        }
        field.setItems(labels);
    }

    @NotNull
    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * The selected item; once the combo is gone, the one stored by apply.
     */
    @Nullable
    public Object getSelection() {
        if (field.getControl().isDisposed()) {
            return applied;
        }
        final int index = field.getSelectedIndex();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Nullable
    public Object getSelectedItem() {
        return getSelection();
    }

    /**
     * Whether an item is chosen; a disabled combo, e.g. one holding only a placeholder entry, has
     * none.
     */
    public boolean hasSelection() {
        final Control control = field.getControl();
        return (control.isDisposed() || control.isEnabled()) && getSelection() != null;
    }

    /**
     * Selects the item; an item not in the list leaves the selection as it is.
     */
    public void select(@Nullable Object item) {
        final int index = items.indexOf(item);
        if (index >= 0) {
            field.setSelectedIndex(index);
        }
    }

    public void setSelectedItem(@Nullable Object item) {
        select(item);
    }

    /**
     * Stores the current selection, so that it stays readable after the dialog closed.
     */
    public void apply() {
        applied = getSelection();
    }

    @NotNull
    public Editor getEditor() {
        return field;
    }

    @Override
    @NotNull
    public Control getControl() {
        return field.getControl();
    }

    @NotNull
    public Combo getCombo() {
        return field.getCombo();
    }

    @Override
    public void setEnabled(boolean enabled) {
        field.setEnabled(enabled);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        field.setFocusGroup(focusGroup);
    }

    public void addListener(@NotNull EditorListener listener) {
        field.addListener(listener);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addSelectionListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void setFocus() {
        field.getControl().setFocus();
    }
}
