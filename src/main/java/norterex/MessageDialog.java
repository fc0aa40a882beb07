package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.common.io.OptionStore;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message dialog with a text, a detail message and buttons that close it with their option. A
 * dialog may keep its only button disabled for a while after it opens.
 */
public class MessageDialog extends DialogBase {
    /** Shell style of a plain message dialog. */
    public static final int DEFAULT_TYPE = DEFAULT_STYLE;

    private final List<String> buttonLabels = new ArrayList<>();
    private final int delayMillis;
    @Nullable
    private OptionStore optionStore;
    @Nullable
    private DialogOptions dialogOptions;

    public MessageDialog(int style, @Nullable String key, @Nullable String text, @Nullable String message,
                         @Nullable String title, @Nullable DialogParent parent) {
        super(style, key, title, text, message, parent);
        this.delayMillis = 0;
    }

    /**
     * A dialog whose single button, labelled buttonLabel, is enabled only delayMillis after it
     * opened.
     */
    public MessageDialog(int style, @Nullable DialogType type, @Nullable String key, @Nullable String title, int delayMillis,
                         @Nullable String text, @Nullable String message, @NotNull String buttonLabel,
                         @Nullable DialogParent parent) {
        this(style, type, key, title, delayMillis, text, message, parent);
        this.buttonLabels.add(buttonLabel);
    }

    /**
     * A dialog without a parent, e.g. before the main window exists; the buttons are added with
     * {@link #addButton(String)}.
     *
     * @param error     whether the message tells about an error rather than warns
     * @param modifiers how keyboard shortcuts are written on this platform
     */
    @NotNull
    public static MessageDialog create(@Nullable String key, @Nullable String title, @Nullable String text,
                                       @Nullable String message, boolean error, @NotNull ModifierFormat modifiers) {
        return new MessageDialog(DEFAULT_TYPE, error ? ERROR : WARNING, key, title, 0, text, message, null);
    }

    private MessageDialog(int style, @Nullable DialogType type, @Nullable String key, @Nullable String title, int delayMillis,
                          @Nullable String text, @Nullable String message, @Nullable DialogParent parent) {
        super(style, type, key, title, text, message, parent);
        this.delayMillis = delayMillis;
    }

    /**
     * Adds a button; it closes the dialog with its index among the added buttons as option.
     */
    public void addButton(@NotNull String label) {
        buttonLabels.add(label);
    }

    /**
     * The store of remembered answers and which of them the dialog honours; a remembered answer
     * for the dialog's key is given without showing it.
     */
    public void setOption(@NotNull OptionStore store, @NotNull DialogOptions options) {
        this.optionStore = store;
        this.dialogOptions = options;
    }

    /**
     * Shows the dialog; when it is closed, the handler gets the option of the pressed button.
     */
    public void setResultHandler(@NotNull DialogResultHandler handler) {
        final String key = getKey();
        final String remembered = optionStore != null && dialogOptions != null && key != null ? optionStore.get(key) : null;
        if (remembered != null) {
            handler.handleOption(Integer.parseInt(remembered));
            return;
        }
        open(handler);
    }

    /** The parent the dialog was opened for. */
    @Nullable
    public DialogParent getOwner() {
        return getDialogParent();
    }

    /** Closes the dialog with the given option. */
    public void close(int option) {
        buttonPressed(option);
    }

    @Override
    @Nullable
    protected final Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final Button result = createButtons(buttonBar, new FocusGroup(String.valueOf(getKey()), Collections.emptySet(), Collections.emptySet()));
        if (result != null) {
            focusGroup.add(result);
        }
        return result;
    }

    /**
     * Adds the buttons; by default one per added label.
     *
     * @return the default button, null for none
     */
    @Nullable
    protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull FocusGroup focusGroup) {
        Button first = null;
        for (int i = 0; i < buttonLabels.size(); i++) {
            final Button button = addResultButton(buttonLabels.get(i), i, ButtonRole.AFFIRMATION, buttonBar, focusGroup);
            if (first == null) {
                first = button;
            }
        }
        if (first != null && delayMillis > 0) {
            final Button delayed = first;
            delayed.setEnabled(false);
            Display.getCurrent().timerExec(delayMillis, () -> {
                if (!delayed.isDisposed()) {
                    delayed.setEnabled(true);
                }
            });
        }
        return first;
    }

    /** Adds a button that closes the dialog with the given option. */
    @NotNull
    protected Button addResultButton(@NotNull String label, int option, @NotNull ButtonRole role, @NotNull ButtonBar buttonBar,
                                     @NotNull FocusGroup focusGroup) {
        return buttonBar.addButton(new ButtonAction(this, label, option), kindOf(role));
    }

    /** Adds a button that runs the action, e.g. opens a web page, and leaves the dialog open. */
    @NotNull
    protected Button addLinkButton(@NotNull ActionBase action, @NotNull ButtonRole role, @NotNull ButtonBar buttonBar,
                                   @NotNull FocusGroup focusGroup) {
        return buttonBar.addButton(action, kindOf(role));
    }

    /** Adds a button whose text and enabled state may change while the dialog is shown. */
    @NotNull
    protected Button addButton(@NotNull DialogButton button, @NotNull ButtonRole role, @NotNull ButtonBar buttonBar,
                               @NotNull FocusGroup focusGroup) {
        return button.createButton(buttonBar.getComposite());
    }

    @NotNull
    private static ButtonKind kindOf(@NotNull ButtonRole role) {
        return role == ButtonRole.CANCEL ? ButtonKind.CANCEL : ButtonKind.AFFIRMATION;
    }
}
