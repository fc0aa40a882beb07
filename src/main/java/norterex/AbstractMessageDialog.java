package norterex;

import com.miratra.q.io.DialogOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message dialog with one closing button, which can only be pressed after a delay; until then
 * it counts down the remaining seconds. Subclasses may add further buttons before it.
 */
public abstract class AbstractMessageDialog extends DialogBase {

    /**
     * The option the closing button ends the dialog with.
     */
    public static final int CLOSE_OPTION = 2;

    private final int delayMillis;
    @NotNull
    private final String buttonLabel;
    @NotNull
    private DialogBehavior behavior = DialogBehavior.normal;
    private boolean closingByButton;

    /**
     * @param style       style bits of the dialog's shell
     * @param extraStyle  further style bits of the shell
     * @param delayMillis how long the closing button stays disabled
     * @param text        the message
     * @param message     the details shown below the message
     * @param buttonLabel the label of the closing button
     */
    protected AbstractMessageDialog(int style, int extraStyle, @Nullable String key, @NotNull String title, int delayMillis,
                                    @NotNull String text, @Nullable String message, @NotNull String buttonLabel,
                                    @Nullable DialogParent parent) {
        super(style | extraStyle, DialogType.INFORMATION, key, title, text, message, parent);
        this.delayMillis = delayMillis;
        this.buttonLabel = buttonLabel;
    }

    /**
     * How the details show, and whether Escape and the close box may dismiss the dialog.
     */
    public void setOptions(@NotNull DialogOptions options, @NotNull DialogBehavior behavior) {
        setOptions(options, Buttons.DEFAULT);
        this.behavior = behavior;
    }

    @Nullable
    public DialogParent getContext() {
        return getDialogParent();
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        super.createContents(shell);
        if (behavior == DialogBehavior.godMode) {
            shell.addListener(SWT.Close, e -> e.doit = closingByButton);
            shell.addListener(SWT.Traverse, e -> {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false;
                }
            });
        }
    }

    @Override
    @Nullable
    protected final Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        return createButtons(buttonBar, focusGroup);
    }

    /**
     * Adds the closing button; subclasses add their buttons before calling this.
     *
     * @return the default button
     */
    @Nullable
    protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final ButtonAction closeAction = new ButtonAction(this, buttonLabel, CLOSE_OPTION);
        final Button button = addButton(closeAction, ButtonKind.CANCEL, buttonBar, focusGroup);
        if (delayMillis > 0) {
            startCountdown(closeAction, button);
        }
        return button;
    }

    /**
     * Adds a button for an action.
     */
    @NotNull
    protected Button addButton(@NotNull ActionBase action, @NotNull ButtonKind kind, @NotNull ButtonBar buttonBar,
                               @Nullable TabOrderGroup focusGroup) {
        final Button button = buttonBar.addButton(action, kind);
        if (focusGroup != null) {
            focusGroup.add(button);
        }
        return button;
    }

    @Override
    protected void buttonPressed(int option) {
        closingByButton = true;
        super.buttonPressed(option);
    }

    private void startCountdown(@NotNull ButtonAction closeAction, @NotNull Button button) {
        final long end = System.currentTimeMillis() + delayMillis;
        closeAction.setEnabled(false);
        new WidgetTimer(200, true, button) {
            @Override
            protected void tick() {
                final long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    stop();
                    closeAction.setText(buttonLabel);
                    closeAction.setEnabled(true);
                } else {
                    closeAction.setText(buttonLabel + " (" + (left + 999) / 1000 + ")");
                }
            }
        }.start();
        closeAction.setText(buttonLabel + " (" + (delayMillis + 999) / 1000 + ")");
    }
}
