package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled text field with a drop-down list of proposals (names, paths, URLs); the text may
 * also be typed freely. An empty text counts as no value.
 */
public class FileListPanel implements TextFieldEditor {

    @Nullable
    private final Label label;
    @NotNull
    private final Combo combo;
    private final List<String> items = new ArrayList<>();
    private final List<EditorListener> listeners = new ArrayList<>();

    public FileListPanel(@Nullable String label, @NotNull Composite parent) {
        this(label, parent, false);
    }

    /** With pathField, the field is a {@link PathTextField}, as a file chooser has. */
    FileListPanel(@Nullable String label, @NotNull Composite parent, boolean pathField) {
        if (label != null) {
            this.label = new Label(parent, SWT.NONE);
            this.label.setText(label + ":");
        } else {
            this.label = null;
        }
        this.combo = pathField ? new PathTextField(parent, SWT.DROP_DOWN) : new Combo(parent, SWT.DROP_DOWN);
        this.combo.addListener(SWT.Modify, e -> fireChanged());
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @Nullable
    public Label getLabel() {
        return label;
    }

    @NotNull
    public Combo getInputWidget() {
        return combo;
    }

    @NotNull
    public Combo getTextControl() {
        return combo;
    }

    /** The entered text, null when it is empty. */
    @Override
    @Nullable
    public String getText() {
        final String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    @Nullable
    public String getValidText() {
        return getText();
    }

    @Nullable
    public String getValue() {
        return getText();
    }

    /** The chosen or typed entry, null when there is none. */
    @Nullable
    public String getSelected() {
        return getText();
    }

    @Nullable
    public String getSelectedValue() {
        return getText();
    }

    public void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    @Override
    public void select(int start, int end) {
        combo.setSelection(new Point(start, end));
    }

    /** Sets the text and selects the given range of it; a null range selects nothing. */
    public void setText(@Nullable String text, @Nullable Point selection) {
        setText(text);
        if (selection != null) {
            combo.setSelection(selection);
        }
    }

    /** Offers the items as proposals and sets the text; a null text keeps the current one. */
    public void setItems(@NotNull List<?> items, @Nullable String text) {
        this.items.clear();
        for (Object item : items) {
            this.items.add(String.valueOf(item));
        }
        refresh();
        if (text != null) {
            setText(text);
        }
    }

    public void setPaths(@NotNull List<Path> paths, @Nullable String text) {
        setItems(paths, text);
    }

    /** Shows the current proposals in the drop-down list, keeping the text. */
    public void refresh() {
        final String text = combo.getText();
        combo.setItems(items.toArray(new String[0]));
        combo.setText(text);
    }

    public void setVisibleItemCount(int count) {
        combo.setVisibleItemCount(count);
    }

    public void selectAll() {
        combo.setSelection(new Point(0, combo.getText().length()));
    }

    public void setFocus() {
        combo.setFocus();
    }

    public void setWidthInChars(int chars) {
        final GridData data = combo.getLayoutData() instanceof GridData ? (GridData) combo.getLayoutData() : new GridData();
        data.widthHint = chars * SwtMetrics.getAverageCharWidth(combo);
        combo.setLayoutData(data);
    }

    @Override
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void setListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    private void fireChanged() {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
