package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog button whose text and enabled state can be changed while it is shown; the subclass
 * decides what a click does.
 */
public abstract class DialogButton {

    @NotNull
    private String text;
    private boolean enabled = true;
    @Nullable
    private Button button;

    protected DialogButton(@NotNull String text) {
        this.text = text;
    }

    /**
     * Called when the button is clicked.
     */
    protected abstract void onClick();

    /**
     * Creates the SWT button showing this button in the parent.
     */
    @NotNull
    public Button createButton(@NotNull Composite parent) {
        final Button result = new Button(parent, SWT.PUSH);
        result.setText(text);
        result.setEnabled(enabled);
        result.addListener(SWT.Selection, e -> onClick());
        button = result;
        return result;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
        if (button != null && !button.isDisposed()) {
            button.setText(text);
            button.getParent().layout(true);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (button != null && !button.isDisposed()) {
            button.setEnabled(enabled);
        }
    }
}
