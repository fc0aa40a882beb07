/*
 * Wraps an SWT Text, with an optional Label created before it in the same parent, and reads the
 * field back as an optional string. The Modify listener added in the constructor passes every text
 * change, typed or set through setText, to the registered EditorListeners. configure decides
 * whether getText trims and whether getError reports an empty field. Most of the other public
 * methods are aliases that delegate to getText, setText, focus, select, addListener or
 * setFocusGroup.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field with a label in front of it. An empty text counts as no value; a required field
 * reports an error while it is empty.
 */
public class LabeledTextInput implements TextInput {

    @Nullable
    private final String labelText;
    @Nullable
    private final Label label;
    @NotNull
    private final Text text;
    /**
     * Kept in the order added; a listener added twice is notified twice per change, and none are
     * ever removed.
     */
    private final List<EditorListener> listeners = new ArrayList<>();
    /**
     * Starts true, so until configure says otherwise getText drops leading and trailing
     * whitespace.
     */
    private boolean trimmed = true;
    private boolean required;

    public LabeledTextInput(@Nullable String label, boolean multiLine, @NotNull Composite parent) {
        this(label, multiLine, null, parent);
    }

    /**
     * The label and the text are created as siblings in that order, so a layout that places
     * children in creation order puts the label first.
     */
    public LabeledTextInput(@Nullable String label, boolean multiLine, @Nullable EditorHints hints, @NotNull Composite parent) {
        this.labelText = label;
        if (label != null) {
            this.label = new Label(parent, SWT.NONE);
            // The colon is only for display; labelText keeps the bare name that getError uses.
            this.label.setText(label + ":");
        } else {
            this.label = null;
        }
        // A multi-line field wraps and gets a vertical scroll bar; otherwise it is a single line.
        this.text = new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
        // SWT sends Modify for programmatic setText as well as for typing, so setText and
        // applyValue also reach the listeners.
        this.text.addListener(SWT.Modify, e -> fireChanged());
        if (hints != null) {
            if (this.label != null) {
                // With a label both controls go to the hints; without one only the text does.
                hints.attach(this.label, this.text);
            } else {
                hints.attach(this.text);
            }
        }
    }

    /** A single-line field. */
    @NotNull
    public static LabeledTextInput create(@Nullable String label, @NotNull Composite parent) {
        return new LabeledTextInput(label, false, parent);
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public Text getTextControl() {
        return text;
    }

    @Nullable
    public Label getLabelControl() {
        return label;
    }

    /** The label without the colon. */
    @Nullable
    public String getLabel() {
        return labelText;
    }

    @Override
    public void configure(boolean trimmed, boolean required) {
        this.trimmed = trimmed;
        this.required = required;
    }

    /** The entered text, null when it is empty. */
    @Override
    @Nullable
    public String getText() {
        final String value = trimmed ? text.getText().trim() : text.getText();
        // Emptiness is always tested on the trimmed text: with trimming off, "  a " comes back as
        // "  a ", while "   " gives null in both modes.
        return value.trim().isEmpty() ? null : value;
    }

    @Override
    @Nullable
    public String getValue() {
        return getText();
    }

    @Nullable
    public String getTextOrNull() {
        return getValue();
    }

    @Nullable
    public String getNonEmptyText() {
        return getValue();
    }

    @Nullable
    public String getTextValue() {
        return getValue();
    }

    @Override
    public void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    public void setValue(@Nullable String value) {
        setText(value);
    }

    /** Writes the value back into the field, as it will be read. */
    public void applyValue() {
        final String value = getValue();
        // Compares the raw widget text with the value that would be read. With trimming on, " a "
        // reads as "a", so setText("a") rewrites the field and fires Modify; when the two already
        // match nothing is set and no change event fires.
        if (!text.getText().equals(value != null ? value : "")) {
            setText(value);
        }
    }

    /** A grey text shown while the field is empty. */
    public void setHint(@Nullable String hint) {
        // A null hint clears the message.
        text.setMessage(hint != null ? hint : "");
    }

    public void setRequired() {
        required = true;
    }

    public boolean isRequired() {
        return required;
    }

    /** The error of the current input, null when it is accepted. */
    @Nullable
    public String getError() {
        if (required && getValue() == null) {
            // Whitespace-only input counts as empty; for a label "Name" the error is "Name must
            // not be empty.", and without a label it is "The value must not be empty."
            return (labelText != null ? labelText : "The value") + " must not be empty.";
        }
        return null;
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The label is greyed along with the field.
        text.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        // Only the field's state is reported; the label is not consulted.
        return text.isEnabled();
    }

    public void focus() {
        text.setFocus();
    }

    public void setFocus() {
        focus();
    }

    public void select(int start, int end) {
        text.setSelection(new Point(start, end));
    }

    public void selectRange(int start, int end) {
        select(start, end);
    }

    public void setWidthInChars(int chars) {
        // Reusing existing GridData keeps its other settings; other layout data is replaced by a
        // fresh GridData. For 20 chars at an average width of 7 pixels, widthHint becomes 140.
        final GridData data = text.getLayoutData() instanceof GridData ? (GridData) text.getLayoutData() : new GridData();
        data.widthHint = chars * SwtMetrics.getAverageCharWidth(text);
        text.setLayoutData(data);
    }

    /** Listeners hear of changes from construction on, so there is nothing left to start. */
    public void init() {
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void addModifyListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void setListener(@NotNull EditorListener listener) {
        addListener(listener);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        // Only the text joins the tab order; the label never takes focus.
        focusGroup.add(text);
    }

    @Override
    public void addToFocusGroup(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void addTo(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void add(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void register(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    private void fireChanged() {
        // Iterates over a copy, so a listener can register further listeners during the callback
        // without a ConcurrentModificationException.
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
