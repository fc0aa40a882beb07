package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single-line text field editor.
 */
public class TextFieldEditor implements Editor {

    private final Text text;
    private final List<EditorListener> listeners = new ArrayList<>();

    public TextFieldEditor(@NotNull Composite parent) {
        this.text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        this.text.addListener(SWT.Modify, e -> {
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
    }

    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    public void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    /**
     * Selects the characters from start (inclusive) to end (exclusive).
     */
    public void select(int start, int end) {
        text.setSelection(start, end);
    }

    public boolean isEnabled() {
        return text.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
    }

    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
