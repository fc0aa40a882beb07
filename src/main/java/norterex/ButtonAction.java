package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action behind a dialog button: by default it closes the dialog with its option. Its text and
 * enabled state are shown by the buttons made for it; it also keeps a selection state.
 */
public class ButtonAction {

    @Nullable
    private final Dialog dialog;
    private final int option;
    @NotNull
    private String text;
    private boolean enabled = true;
    private boolean selected;
    @Nullable
    private String toolTipText;
    private final List<Button> buttons = new ArrayList<>(1);

    public ButtonAction(@NotNull Dialog dialog, @NotNull String text, int option) {
        this.dialog = dialog;
        this.text = text;
        this.option = option;
    }

    /**
     * An action that does not close a dialog itself; subclasses override {@link #run()}.
     */
    protected ButtonAction(@NotNull String text) {
        this.dialog = null;
        this.text = text;
        this.option = Dialog.CANCEL;
    }

    /**
     * Runs the action, if enabled.
     */
    public final void invoke() {
        if (enabled) {
            run();
        }
    }

    /**
     * Closes the dialog with the option of this action.
     */
    protected void run() {
        if (dialog != null) {
            dialog.buttonPressed(option);
        }
    }

    public int getOption() {
        return option;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
        for (Button button : liveButtons()) {
            button.setText(Mnemonics.escape(text));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Button button : liveButtons()) {
            button.setEnabled(enabled);
        }
    }

    /**
     * The tool tip of the buttons made for this action; null for none.
     */
    public void setToolTipText(@Nullable String toolTipText) {
        this.toolTipText = toolTipText;
        for (Button button : liveButtons()) {
            button.setToolTipText(toolTipText);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Connects a button made for this action; it shows the action's text and enabled state.
     */
    void bind(@NotNull Button button) {
        buttons.add(button);
        button.setText(Mnemonics.escape(text));
        button.setEnabled(enabled);
        button.setToolTipText(toolTipText);
        button.addDisposeListener(e -> buttons.remove(button));
    }

    @NotNull
    private List<Button> liveButtons() {
        final List<Button> result = new ArrayList<>();
        for (Button button : buttons) {
            if (!button.isDisposed()) {
                result.add(button);
            }
        }
        return result;
    }
}
