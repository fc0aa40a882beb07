package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a labeled text editor of a dialog: it keeps the label, the change listeners, the enabled
 * and editable state and the text the editor was last marked unchanged with. A subclass creates
 * its widget, binds it with bindTo and calls finishInit at the end of its constructor.
 */
public abstract class EditorBase implements Editor {
    @NotNull
    private final Label label;
    private final List<EditorListener> listeners = new ArrayList<>();
    /** An optional button that belongs to the editor and follows its enabled state. */
    @Nullable
    protected Button button;
    @Nullable
    private Control boundControl;
    @NotNull
    private String trimChars = "";
    private boolean enabled = true;
    private boolean editable = true;
    @NotNull
    private String unchangedText = "";

    protected EditorBase(@Nullable String label, @NotNull Composite parent) {
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(label != null ? label : "");
    }

    public abstract void setText(@Nullable String text);

    @NotNull
    public abstract Control getWidget();

    protected abstract String getText();

    protected abstract void initListeners();

    public boolean isSpellCheckable() {
        return false;
    }

    /**
     * Registers the control as the widget of the editor, so that focus and layout work on it.
     */
    protected final void bindTo(@NotNull EditorBase editor, @NotNull Control control) {
        control.setData(editor);
        editor.boundControl = control;
    }

    /**
     * Characters removed from both ends of the text by getTrimmedText.
     */
    protected final void setTrimChars(@NotNull String trimChars) {
        this.trimChars = trimChars;
    }

    protected final void finishInit() {
        initListeners();
        unchangedText = StringHelpers.nullToEmpty(getText());
        updateEnabled();
    }

    protected final void fireChanged() {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }

    protected boolean shouldBeEnabled() {
        return enabled && editable;
    }

    protected void updateEnabled() {
        final boolean enabledNow = shouldBeEnabled();
        if (button != null) {
            button.setEnabled(enabledNow);
        }
        getControl().setEnabled(enabledNow);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    public final void setEnabledState(boolean enabled) {
        setEnabledState(enabled, true);
    }

    /**
     * With update false only the state is recorded; the widgets follow on the next update.
     */
    public final void setEnabledState(boolean enabled, boolean update) {
        this.enabled = enabled;
        label.setEnabled(enabled);
        if (update) {
            updateEnabled();
        }
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
        updateEnabled();
    }

    public final void addChangeListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    public final void addToFocusGroup(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(boundControl != null ? boundControl : getWidget());
    }

    public final void focus() {
        (boundControl != null ? boundControl : getWidget()).setFocus();
    }

    /**
     * The label, which is laid out in front of the editor.
     */
    @NotNull
    public final Control getLayoutControl() {
        return label;
    }

    /**
     * The text as it is in the widget, not trimmed; null when it is blank, which is how a commit
     * message section tells that no message was entered.
     */
    @Nullable
    public final String getRawText() {
        final String text = getText();
        return text == null || text.trim().isEmpty() ? null : text;
    }

    @NotNull
    public final String getTrimmedText() {
        return StringHelpers.trimChars(StringHelpers.nullToEmpty(getText()), trimChars, trimChars);
    }

    public final void markUnchanged() {
        unchangedText = StringHelpers.nullToEmpty(getText());
    }

    public final boolean isChanged() {
        return !unchangedText.equals(StringHelpers.nullToEmpty(getText()));
    }
}
