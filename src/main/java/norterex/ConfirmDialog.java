package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm: a question with details, a confirm button, optionally a second
 * choice, a cancel button and a checkbox. The handler gets the pressed button: {@link #OK},
 * {@link #SECOND} or {@link #CANCEL}. For a destructive action cancel is the default button.
 */
public class ConfirmDialog extends DialogBase {
    public static final int OK = 0;
    public static final int SECOND = 1;
    public static final int CANCEL = -1;

    private final String okLabel;
    @Nullable
    private final String secondLabel;
    @Nullable
    private final String cancelLabel;
    private final boolean cancelable;
    private final boolean destructive;
    @Nullable
    private String checkboxLabel;
    private boolean checkboxSelected;
    @Nullable
    private Button checkbox;
    @Nullable
    private DialogResultHandler handler;
    @Nullable
    private DialogOptions answers;

    public ConfirmDialog(String key, String title, String message, String detail, String okLabel, boolean destructive,
                         DialogParent parent) {
        this(DialogBase.QUESTION, key, title, message, detail, okLabel, null, destructive, parent);
    }

    /**
     * A question with an OK button; the image is the question icon the dialog shows anyway as a
     * question.
     */
    public ConfirmDialog(String key, String title, String message, String detail, Image image, boolean destructive,
                         DialogParent parent) {
        this(DialogBase.QUESTION, key, title, message, detail, "OK", null, destructive, parent);
    }

    public ConfirmDialog(DialogType type, @Nullable String key, String title, String message, String detail, String okLabel,
                         @Nullable String cancelLabel, boolean destructive, DialogParent parent) {
        this(type, key, title, message, detail, okLabel, null, cancelLabel, true, destructive, parent);
    }

    /** A dialog with two choices, and a cancel button if cancelable. */
    public ConfirmDialog(String key, String title, String message, String detail, String okLabel, String secondLabel,
                         boolean cancelable, boolean destructive, DialogParent parent) {
        this(DialogBase.QUESTION, key, title, message, detail, okLabel, secondLabel, null, cancelable, destructive, parent);
    }

    /** A dialog with two choices and a cancel button with its own label. */
    public ConfirmDialog(String key, String title, String message, String detail, String okLabel, String secondLabel,
                         @Nullable String cancelLabel, boolean destructive, DialogParent parent) {
        this(DialogBase.QUESTION, key, title, message, detail, okLabel, secondLabel, cancelLabel, true, destructive, parent);
    }

    private ConfirmDialog(DialogType type, @Nullable String key, String title, String message, String detail, String okLabel,
                          @Nullable String secondLabel, @Nullable String cancelLabel, boolean cancelable, boolean destructive,
                          DialogParent parent) {
        super(type, key, title, message, detail, parent);
        this.okLabel = okLabel;
        this.secondLabel = secondLabel;
        this.cancelLabel = cancelLabel;
        this.cancelable = cancelable;
        this.destructive = destructive;
    }

    /**
     * Asks unless the user chose "Don't ask again" under the option name before; the action runs
     * once confirmed, or at once when the question is turned off.
     */
    public static void confirmWithOptions(String key, String title, String message, String detail, String okLabel,
                                          @NotNull DialogOptions answers, @NotNull String option, DialogParent parent,
                                          @NotNull Runnable action) {
        if (!answers.isAsked(option)) {
            action.run();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(key, title, message, detail, okLabel, false, parent);
        dialog.addCheckbox("Don't ask again", false);
        dialog.open(choice -> {
            if (choice != OK) {
                return;
            }
            if (dialog.isCheckboxSelected()) {
                answers.setAsked(option, false);
            }
            action.run();
        });
    }

    /** As {@link #confirmWithOptions}, with the answers the action settings keep. */
    public static void confirm(String key, String title, String message, String detail, String okLabel,
                               @NotNull ActionSettings settings, @NotNull String option, DialogParent parent,
                               @NotNull Runnable action) {
        confirmWithOptions(key, title, message, detail, okLabel, settings.getDialogOptions(), option, parent, action);
    }

    /** As {@link #confirmWithOptions}, with the answers kept as booleans in the preferences. */
    public static void show(String key, String title, String message, String detail, String okLabel,
                            @NotNull Preferences preferences, @NotNull String option, DialogParent parent,
                            @NotNull Runnable action) {
        confirmWithOptions(key, title, message, detail, okLabel, new DialogOptions(preferences), option, parent, action);
    }

    /** As {@link #show(String, String, String, String, String, Preferences, String, DialogParent, Runnable)}, with the key as the option name. */
    public static void show(String key, String title, String message, String detail, String okLabel,
                            @NotNull Preferences preferences, DialogParent parent, @NotNull Runnable action) {
        show(key, title, message, detail, okLabel, preferences, key, parent, action);
    }

    /**
     * How the details show, and the remembered answers the dialog honours under its key; call
     * before opening.
     */
    public void configure(@NotNull com.miratra.q.io.DialogOptions display, @NotNull DialogOptions answers) {
        setOptions(display, Buttons.DEFAULT);
        this.answers = answers;
    }

    /**
     * Opens the dialog; the handler gets the pressed button when it closes, or OK at once when
     * the question under the dialog's key is turned off in the configured answers.
     */
    public void open(@NotNull DialogResultHandler handler) {
        final String key = getKey();
        if (answers != null && key != null && !answers.isAsked(key)) {
            handler.handleOption(OK);
            return;
        }
        this.handler = handler;
        open();
    }

    /** Adds a checkbox below the message; call before opening. */
    public void addCheckbox(@NotNull String label, boolean selected) {
        this.checkboxLabel = label;
        this.checkboxSelected = selected;
    }

    /** The checkbox state when the dialog was closed, the initial state before. */
    public boolean isCheckboxSelected() {
        return checkboxSelected;
    }

    @Override
    protected Control createDialogArea(Composite parent, int style, TabOrderGroup focusGroup) {
        if (checkboxLabel == null) {
            return super.createDialogArea(parent, style, focusGroup);
        }
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        final Control message = super.createDialogArea(panel, style, focusGroup);
        message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        checkbox = new Button(panel, SWT.CHECK);
        checkbox.setText(checkboxLabel);
        checkbox.setSelection(checkboxSelected);
        return panel;
    }

    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final Button ok = createButton(okLabel, OK, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        final Button second = secondLabel != null ? createButton(secondLabel, SECOND, ButtonKind.AFFIRMATION, buttonBar, focusGroup) : null;
        final Button cancel = cancelable ? createButton(cancelLabel != null ? cancelLabel : Messages.cancel(), CANCEL, ButtonKind.CANCEL, buttonBar, null) : null;
        if (destructive) {
            return cancel != null ? cancel : second != null ? second : ok;
        }
        return ok;
    }

    @Override
    protected void buttonPressed(int button) {
        // The checkbox is read before the base class closes the dialog and disposes it.
        if (checkbox != null && !checkbox.isDisposed()) {
            checkboxSelected = checkbox.getSelection();
        }
        super.buttonPressed(button);
        if (handler != null) {
            handler.handleOption(button);
        }
    }
}
