package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for a password, passphrase or token. The text is masked. A stored secret is
 * never shown: the field shows a placeholder instead, and as long as the user does not type, the
 * field counts as unmodified and the stored secret is kept.
 */
public final class PasswordField implements Editor {
    private static final String PLACEHOLDER = "\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF\u25CF";

    @Nullable
    private final String labelText;
    @NotNull
    private final Label label;
    @NotNull
    private final Text text;
    private final List<EditorListener> listeners = new ArrayList<>();
    /** The placeholder for a stored secret is shown. */
    private boolean placeholder;
    /** The user typed since the field was filled. */
    private boolean modified;
    private boolean updating;

    public PasswordField(@Nullable String label, @NotNull Composite parent) {
        this.labelText = label;
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(label != null ? label + ":" : "");
        this.text = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        this.text.addListener(SWT.Modify, e -> {
            if (!updating) {
                modified = true;
                placeholder = false;
            }
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
        // Typing into the placeholder replaces it as a whole.
        this.text.addListener(SWT.FocusIn, e -> {
            if (placeholder) {
                text.selectAll();
            }
        });
    }

    /**
     * Starts a new edit: what the field shows now counts as unmodified.
     */
    public void initialize() {
        modified = false;
    }

    @NotNull
    @Override
    public Control getControl() {
        return text;
    }

    @NotNull
    public Label getLabelControl() {
        return label;
    }

    @Override
    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return text.isEnabled();
    }

    /** Shows that a secret is stored, without showing it. */
    public void showPlaceholder() {
        setTextSilently(PLACEHOLDER);
        placeholder = true;
    }

    public void showSavedPassword() {
        showPlaceholder();
    }

    /** Empties the field; a stored secret stays as it is. */
    public void clear() {
        setTextSilently("");
        placeholder = true;
    }

    public void setText(@Nullable String value) {
        setTextSilently(value != null ? value : "");
        placeholder = false;
    }

    public void setValue(@Nullable String value) {
        setText(value);
    }

    /**
     * The entered text, null when empty or when the stored secret is kept.
     */
    @Nullable
    public String getText() {
        if (placeholder) {
            return null;
        }
        final String value = text.getText();
        return value.isEmpty() ? null : value;
    }

    @Nullable
    public String getTextOrNull() {
        return getText();
    }

    @Nullable
    public String getValue() {
        return getText();
    }

    public boolean isUnmodified() {
        return !modified;
    }

    /** Untouched while a stored secret is kept; a field with nothing stored is never unchanged. */
    public boolean isUnchanged() {
        return isOptional();
    }

    /** No input is needed: a stored secret is kept. */
    public boolean isOptional() {
        return placeholder && !modified;
    }

    /** The error of the current input, null when it is accepted. */
    @Nullable
    public String getError() {
        if (!isOptional() && getText() == null) {
            return (labelText != null ? labelText : "The password") + " must not be empty.";
        }
        return null;
    }

    public void focus() {
        text.setFocus();
        if (placeholder) {
            text.selectAll();
        }
    }

    public void setFocus() {
        focus();
    }

    public void setWidthInChars(int chars) {
        final GridData data = text.getLayoutData() instanceof GridData ? (GridData) text.getLayoutData() : new GridData();
        data.widthHint = chars * SwtMetrics.getAverageCharWidth(text);
        text.setLayoutData(data);
    }

    public void addModifyListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(text);
    }

    public void addTo(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void register(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    public void applyTheme(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    private void setTextSilently(@NotNull String value) {
        updating = true;
        try {
            text.setText(value);
        } finally {
            updating = false;
        }
    }
}
