/*
 * Builds a two-column row of a "Value:" label and a single-line text, and keeps the value field in
 * step with the text. The text's Modify listener is the only path from typing to the value: it
 * trims the input, stores null for blank text and then notifies every registered listener. create
 * must run before getControl, while setValue and setEnabled work before and after it because they
 * touch the text only once it exists.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row with a labelled text for one setting value; the value is null while the text is empty.
 */
public final class ValueChooser implements Editor {

    /**
     * Listeners added through setListener are told of every change in the order they were added,
     * and none is ever removed.
     */
    private final List<EditorListener> listeners = new ArrayList<>();
    @Nullable
    private Text text;
    @Nullable
    private String value;

    /** Creates the row; the value and listener can be set once it exists. */
    @NotNull
    public Composite create(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        final Label label = new Label(composite, SWT.NONE);
        label.setText("Value:");
        final Text field = new Text(composite, SWT.BORDER | SWT.SINGLE);
        field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        field.setText(value != null ? value : "");
        // The loop goes over a copy of the list, so a listener may add another one while it is
        // being notified. For example, typing "  1.2 " stores "1.2", and clearing the text stores
        // null.
        field.addListener(SWT.Modify, e -> {
            final String entered = field.getText().trim();
            value = entered.isEmpty() ? null : entered;
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
        text = field;
        return composite;
    }

    @Override
    @NotNull
    public Control getControl() {
        if (text == null) {
            throw new IllegalStateException("create() was not called");
        }
        return text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (text != null) {
            text.setEnabled(enabled);
        }
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(@Nullable String value) {
        this.value = value;
        // Setting the text fires the Modify listener, so the value is normalized again (" x "
        // becomes "x") and the listeners hear of the change.
        if (text != null && !text.isDisposed()) {
            text.setText(value != null ? value : "");
        }
    }

    public void setListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
