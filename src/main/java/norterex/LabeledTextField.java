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
 * A label with a text field for longer input, e.g. a message. Listeners learn about changes once
 * {@link #init()} has been called, so that setting the initial text does not notify them.
 */
public final class LabeledTextField implements Editor {

    private final Label label;
    private final Text text;
    private final List<TextChangeListener> listeners = new ArrayList<>();
    private boolean initialized;

    public LabeledTextField(@NotNull String labelText, boolean multiLine, @NotNull Composite parent) {
        this(labelText, multiLine, false, parent);
    }

    /**
     * @param wrap whether long lines of a multi-line field wrap
     */
    public LabeledTextField(@NotNull String labelText, boolean multiLine, boolean wrap, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        label.setText(labelText + ":");
        final int style = multiLine ? SWT.MULTI | SWT.V_SCROLL | (wrap ? SWT.WRAP : SWT.H_SCROLL) : SWT.SINGLE;
        text = new Text(parent, SWT.BORDER | style);
    }

    /**
     * Starts telling the listeners about changes of the text.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        text.addModifyListener(e -> {
            for (TextChangeListener listener : new ArrayList<>(listeners)) {
                listener.textChanged(this);
            }
        });
    }

    public void addListener(@NotNull TextChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes the listener the only one told about changes, and starts telling it.
     */
    public void setListener(@NotNull TextChangeListener listener) {
        listeners.clear();
        listeners.add(listener);
        init();
    }

    /** Tells the listener about every change of the text. */
    public void addModifyListener(@NotNull EditorListener listener) {
        text.addModifyListener(e -> listener.editorChanged(this));
    }

    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public Text getTextWidget() {
        return text;
    }

    @NotNull
    public Label getLabel() {
        return label;
    }

    @NotNull
    public Label getLabelControl() {
        return label;
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    /**
     * The text without surrounding white space, or null when that is empty.
     */
    @Nullable
    public String getTextOrNull() {
        final String value = text.getText().trim();
        return value.isEmpty() ? null : value;
    }

    public void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    public boolean setFocus() {
        return text.setFocus();
    }

    /**
     * Adds the text field to the focus group of its dialog.
     */
    public void setConfig(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(text);
    }

    /**
     * The size the text field asks for in its layout.
     */
    public void setPreferredSize(@NotNull Point size) {
        final GridData data = gridData();
        data.widthHint = size.x;
        data.heightHint = size.y;
    }

    public void setSize(@NotNull Point size) {
        setPreferredSize(size);
    }

    /**
     * The size the text field keeps however small its dialog gets.
     */
    public void setMinSize(@NotNull Point size) {
        final GridData data = gridData();
        data.minimumWidth = size.x;
        data.minimumHeight = size.y;
        if (data.widthHint == SWT.DEFAULT) {
            data.widthHint = size.x;
        }
        if (data.heightHint == SWT.DEFAULT) {
            data.heightHint = size.y;
        }
    }

    @NotNull
    private GridData gridData() {
        final Object data = text.getLayoutData();
        if (data instanceof GridData) {
            return (GridData) data;
        }
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        text.setLayoutData(gridData);
        return gridData;
    }
}
