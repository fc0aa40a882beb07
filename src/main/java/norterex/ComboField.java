package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled drop-down list. Filled with URLs it may also be typed into; it offers its list only
 * while there is more than one entry to choose from.
 */
public class ComboField implements Editor {

    @Nullable
    private final Label label;
    @NotNull
    private final Combo combo;
    private final List<String> items = new ArrayList<>();
    private final List<EditorListener> listeners = new ArrayList<>();
    private boolean multiple = true;

    public ComboField(@Nullable String label, @NotNull Composite parent) {
        if (label != null) {
            this.label = new Label(parent, SWT.NONE);
            this.label.setText(label + ":");
        } else {
            this.label = null;
        }
        this.combo = new Combo(parent, SWT.DROP_DOWN);
        this.combo.addListener(SWT.Modify, e -> fireChanged());
        this.combo.addListener(SWT.Selection, e -> fireChanged());
    }

    /** Prepares the field for input: empty, with the whole text selected on focus. */
    public void initialize() {
        combo.setText("");
        combo.addListener(SWT.FocusIn, e -> combo.setSelection(new org.eclipse.swt.graphics.Point(0, combo.getText().length())));
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @NotNull
    public Combo getCombo() {
        return combo;
    }

    public void setItems(@NotNull List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        showItems();
        if (!items.isEmpty()) {
            if (multiple) {
                combo.select(0);
            } else {
                combo.setText(items.get(0));
            }
        }
    }

    /** Offers the URLs, the first one being chosen. */
    public void setUrls(@NotNull List<String> urls) {
        setItems(urls);
    }

    /** Whether the list is offered; with one entry only the text is shown. */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
        final String text = combo.getText();
        showItems();
        combo.setText(text);
    }

    public int getSelectedIndex() {
        return combo.getSelectionIndex();
    }

    public void setSelectedIndex(int index) {
        combo.select(index);
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    /** The entered or chosen URL, null when the field is empty. */
    @Nullable
    public String getUrl() {
        final String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    public void setListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void add(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(combo);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        add(focusGroup);
    }

    private void showItems() {
        combo.setItems(multiple ? items.toArray(new String[0]) : new String[0]);
    }

    private void fireChanged() {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
