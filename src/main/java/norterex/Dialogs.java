/*
 * Builds and runs SWT message dialogs made of a title or image, a message, optional details, an
 * optional "Don't show again" box and a row of buttons. Each factory fills a new instance and
 * calls open. open first skips dialogs hidden in this session or answered from an option store.
 * Otherwise it runs runModal on the UI thread and blocks until the shell is disposed, then records
 * the hide choice and calls the result handler. The session's hidden keys and the last
 * DialogParent seen are static, shared by every instance, and the singleton only exposes that
 * parent.
 */
package norterex;

import com.miratra.common.io.OptionStore;
import com.miratra.q.io.TextOptions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message dialogs: a title, an icon, a message, optional details and a row of buttons. The static
 * show and confirm methods open the dialog at once (on the UI thread, modal) and return when it is
 * closed; the create methods only prepare it, {@link #show(DialogResultHandler)} opens it. The
 * result is the index of the chosen button, -1 if the dialog was closed otherwise.
 */
public class Dialogs {

    /** Keys of optional dialogs the user asked not to show again in this session. */
    private static final Set<String> hiddenKeys = Collections.synchronizedSet(new HashSet<>());
    /**
     * Built with a null parent, so creating it leaves lastParent untouched; it carries no dialog
     * of its own and only serves getParent.
     */
    private static final Dialogs INSTANCE = new Dialogs(null, "", null, "", null, false, null);
    /**
     * Set by every constructor call whose parent is a DialogParent, including prepared dialogs
     * that are never opened; a Shell or null parent leaves it as it was. Volatile because
     * factories may run on any thread, while the dialog itself runs on the UI thread through
     * runOnUi.
     */
    @Nullable
    private static volatile DialogParent lastParent;

    @NotNull
    private final String title;
    @Nullable
    private final Image image;
    @NotNull
    private final String message;
    @Nullable
    private final String details;
    /**
     * Chooses the height of the details box in runModal: 200 pixels when true, 80 otherwise.
     */
    private final boolean expandDetails;
    /**
     * A Shell, a DialogParent or anything else; shellOf turns it into the owner shell.
     */
    @Nullable
    private final Object parent;
    /**
     * An SWT system icon constant, used only when image is null.
     */
    private int iconStyle = SWT.ICON_INFORMATION;
    /**
     * Labels from left to right; a button's index becomes the result, and the first button is the
     * default button and carries the countdown.
     */
    @NotNull
    private String[] buttons = {"OK"};
    /**
     * When set, runModal adds the "Don't show again" box, and open skips the dialog once the key
     * is in hiddenKeys.
     */
    @Nullable
    private String hideKey;
    @Nullable
    private TextOptions textOptions;
    /**
     * Seconds the buttons stay disabled; zero or less means no countdown.
     */
    private int countdown;
    @Nullable
    private DialogResultHandler resultHandler;
    /**
     * Index of the pressed button; stays -1 when the shell is closed another way, when the dialog
     * was skipped as hidden, or when it has not run yet.
     */
    private int result = -1;
    /**
     * Checkbox state captured when a button is pressed; closing the window any other way leaves it
     * false.
     */
    private boolean hide;
    /**
     * Lookup key for a remembered answer in optionStore, separate from hideKey; null turns the
     * lookup off.
     */
    @Nullable
    private final String key;
    /**
     * open consults remembered answers only when this and dialogOptions are both set and key is
     * not null.
     */
    @Nullable
    private OptionStore optionStore;
    @Nullable
    private DialogOptions dialogOptions;

    /**
     * Only stores the arguments; nothing is shown until open runs.
     */
    private Dialogs(@Nullable String key, @NotNull String title, @Nullable Image image, @NotNull String message, @Nullable String details,
                    boolean expandDetails, @Nullable Object parent) {
        this.key = key;
        this.title = title;
        this.image = image;
        this.message = message;
        this.details = details;
        this.expandDetails = expandDetails;
        this.parent = parent;
        if (parent instanceof DialogParent) {
            lastParent = (DialogParent) parent;
        }
    }

    // ---- prepared dialogs --------------------------------------------------------------------

    @NotNull
    public static Dialogs create(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                 boolean expandDetails, @Nullable DialogParent parent) {
        // Prepares without opening: the caller opens it later through show, open or
        // setResultHandler with a handler, and the icon stays the information icon.
        return new Dialogs(key, title, null, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs createInformation(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                            boolean expandDetails, @Nullable DialogParent parent) {
        return create(key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs createMessage(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                        boolean expandDetails, @Nullable DialogParent parent) {
        return create(key, title, message, details, expandDetails, parent);
    }

    /**
     * The dialogs' current parent: the one the last dialog was opened for, null before that.
     */
    @NotNull
    public static Dialogs getInstance() {
        // Only getParent is meaningful on this instance; it reads the static lastParent, not a
        // field of the instance.
        return INSTANCE;
    }

    @Nullable
    public DialogParent getParent() {
        return lastParent;
    }

    // ---- messages ----------------------------------------------------------------------------

    @NotNull
    public static Dialogs showMessage(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                      boolean expandDetails, @Nullable DialogParent parent) {
        return open(SWT.ICON_INFORMATION, key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs showInfo(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                   boolean expandDetails, @Nullable DialogParent parent) {
        return open(SWT.ICON_INFORMATION, key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs showWarning(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                      boolean expandDetails, @Nullable DialogParent parent) {
        return open(SWT.ICON_WARNING, key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs showError(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                    boolean expandDetails, @Nullable DialogParent parent) {
        return open(SWT.ICON_ERROR, key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs error(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                boolean expandDetails, @Nullable DialogParent parent) {
        return showError(key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs show(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                               boolean expandDetails, @Nullable DialogParent parent) {
        return showMessage(key, title, message, details, expandDetails, parent);
    }

    @NotNull
    public static Dialogs show(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                               boolean expandDetails, @Nullable Shell parent) {
        // A Shell parent is not a DialogParent, so this overload never updates lastParent; shellOf
        // uses the shell as it is.
        final Dialogs dialog = new Dialogs(key, title, null, message, details, expandDetails, parent);
        dialog.open();
        return dialog;
    }

    /**
     * A message with the given image instead of a title.
     */
    @NotNull
    public static Dialogs show(@Nullable String key, @Nullable Image image, @NotNull String message, @Nullable String details,
                               boolean expandDetails, @Nullable DialogParent parent) {
        // The image goes into the icon label in place of the system icon, and the shell gets an
        // empty title.
        final Dialogs dialog = new Dialogs(key, "", image, message, details, expandDetails, parent);
        dialog.open();
        return dialog;
    }

    /**
     * A message the user may turn off with "Don't show again".
     */
    @NotNull
    public static Dialogs showOptionalMessage(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                              boolean expandDetails, @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, expandDetails, parent);
        // The message's own key doubles as the hide key, so one string serves as both the
        // remembered-answer key and the session hide key.
        dialog.hideKey = key;
        dialog.open();
        return dialog;
    }

    /**
     * A warning the user may turn off with "Don't show again" under the hide key.
     */
    @NotNull
    public static Dialogs showOptionalWarning(int type, @Nullable String key, @NotNull String title, @NotNull String message,
                                              @Nullable String details, @Nullable Object action, @NotNull String hideKey,
                                              @Nullable DialogParent parent) {
        // Details start in the small 80-pixel box, and the single OK button gives result 0.
        final Dialogs dialog = new Dialogs(key, title, null, message, details, false, parent);
        dialog.iconStyle = SWT.ICON_WARNING;
        dialog.hideKey = hideKey;
        dialog.open();
        return dialog;
    }

    @NotNull
    public static Dialogs showDialog(@NotNull MessageType type, @Nullable String key, @NotNull String title, @NotNull String message,
                                     @Nullable String details, @Nullable Object helpLink, @NotNull String hideKey, @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, false, parent);
        // Only MessageType.WARNING gives the warning icon; any other type shows the information
        // icon.
        dialog.iconStyle = type == MessageType.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION;
        dialog.hideKey = hideKey;
        dialog.open();
        return dialog;
    }

    /**
     * A notice with the affirming button and Close; true if the user affirmed. Once hidden under
     * the hide key, false without asking.
     */
    public static boolean showNotice(int type, @Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                     @Nullable Object action, @NotNull String hideKey, @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, false, parent);
        dialog.iconStyle = SWT.ICON_INFORMATION;
        // Index 0 is the action's toString, or OK when action is null; index 1 is Close.
        dialog.buttons = new String[] {action != null ? action.toString() : "OK", "Close"};
        dialog.hideKey = hideKey;
        dialog.open();
        // False for Close, for closing the window (-1), and when the hide key is already hidden,
        // because open then returns before showing and result stays -1.
        return dialog.result == 0;
    }

    // ---- questions ---------------------------------------------------------------------------

    /**
     * Asks with the affirming button and Cancel; true if the user affirmed.
     */
    public static boolean confirm(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  @NotNull String affirmLabel, boolean expandDetails, @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, expandDetails, parent);
        dialog.iconStyle = SWT.ICON_QUESTION;
        // Index 0 is the affirming label, so only that button returns true; Cancel (1) and closing
        // the window (-1) return false.
        dialog.buttons = new String[] {affirmLabel, "Cancel"};
        dialog.open();
        return dialog.result == 0;
    }

    public static boolean confirm(@NotNull DialogType type, @Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  @NotNull String affirmLabel, boolean expandDetails, @Nullable DialogParent parent) {
        return confirm(key, title, message, details, affirmLabel, expandDetails, parent);
    }

    /**
     * Asks with two choices and, if cancellable, Cancel; returns the chosen index, -1 when cancelled.
     */
    public static int confirm(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                              @NotNull String firstLabel, @NotNull String secondLabel, boolean cancellable, boolean expandDetails,
                              @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, expandDetails, parent);
        dialog.iconStyle = SWT.ICON_QUESTION;
        // Cancel, when present, is index 2.
        dialog.buttons = cancellable ? new String[] {firstLabel, secondLabel, "Cancel"} : new String[] {firstLabel, secondLabel};
        dialog.open();
        // Maps Cancel to -1 and passes other indices through. Example: when cancellable,
        // secondLabel gives 1, Cancel gives 2 and then -1, and the window's close button gives -1
        // already.
        return dialog.result == 2 ? -1 : dialog.result;
    }

    /**
     * Asks with the affirming button and Cancel unless the user chose "Don't ask again" under the
     * hide key before; then true without asking.
     */
    public static boolean confirmUnlessHidden(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                              @NotNull String affirmLabel, @Nullable Object preferences, @NotNull String hideKey,
                                              @Nullable DialogParent parent) {
        // A hidden question counts as affirmed and shows nothing.
        if (hiddenKeys.contains(hideKey)) {
            return true;
        }
        final Dialogs dialog = new Dialogs(key, title, null, message, details, false, parent);
        dialog.iconStyle = SWT.ICON_QUESTION;
        dialog.buttons = new String[] {affirmLabel, "Cancel"};
        dialog.hideKey = hideKey;
        dialog.open();
        // open adds the key when the box was ticked on any button; removing it here keeps only
        // affirmed answers. Example: tick and affirm, and later calls return true at once; tick
        // and Cancel, and the key is added and removed again, so the next call asks.
        if (dialog.result != 0) {
            hiddenKeys.remove(hideKey);
        }
        return dialog.result == 0;
    }

    /**
     * Lets the user pick a directory, starting at the given one; the consumer gets the choice.
     */
    public static void chooseDirectory(@Nullable Path start, @NotNull String message, @Nullable DialogParent parent,
                                       @NotNull Consumer<Path> consumer) {
        runOnUi(() -> {
            // Built inside runOnUi because SWT widgets may only be created on the display thread.
            final DirectoryDialog dialog = new DirectoryDialog(shellOf(parent));
            dialog.setMessage(message);
            if (start != null) {
                dialog.setFilterPath(start.toString());
            }
            // open blocks until the native dialog closes and returns null on cancel, so the
            // consumer is called on the UI thread and only with a chosen path.
            final String chosen = dialog.open();
            if (chosen != null) {
                consumer.accept(Paths.get(chosen));
            }
        });
    }

    // ---- the dialog --------------------------------------------------------------------------

    public void setOptions(@NotNull TextOptions options, @NotNull MessageType type) {
        this.textOptions = options;
        // Only WARNING changes the icon; any other type keeps the one already chosen. The options
        // decide whether long details wrap in runModal.
        this.iconStyle = type == MessageType.WARNING ? SWT.ICON_WARNING : this.iconStyle;
    }

    /**
     * Where the answer of the dialog is remembered by its key; a remembered answer is handed to
     * the result handler without showing the dialog.
     */
    public void setOption(@NotNull OptionStore store, @NotNull DialogOptions options) {
        // open reads optionStore.get(key) and parses it as the button index, so stored values must
        // be integers; a non-numeric one makes Integer.parseInt throw NumberFormatException out of
        // open. The options only need to be non-null.
        this.optionStore = store;
        this.dialogOptions = options;
    }

    /**
     * Keeps the buttons disabled for the given seconds after the dialog opened.
     */
    public void setCountdown(int seconds) {
        // Must be set before the dialog opens; runModal reads it once.
        this.countdown = seconds;
    }

    /**
     * Opens the dialog; the handler gets the result.
     */
    public void setResultHandler(@NotNull DialogResultHandler handler) {
        this.resultHandler = handler;
        // Setting the handler also opens the dialog, so each call runs open again.
        open();
    }

    public void show(@NotNull DialogResultHandler handler) {
        setResultHandler(handler);
    }

    public void open(@NotNull DialogResultHandler handler) {
        setResultHandler(handler);
    }

    /**
     * Hands the result of the already closed dialog to the handler.
     */
    @NotNull
    public Dialogs handle(@NotNull DialogResultHandler handler) {
        // Does not open the dialog: before it has run, or when it was skipped as hidden, the
        // handler gets -1.
        handler.handleOption(result);
        return this;
    }

    @NotNull
    public Dialogs onResult(@NotNull DialogResultHandler handler) {
        return handle(handler);
    }

    @NotNull
    private static Dialogs open(int iconStyle, @Nullable String key, @NotNull String title, @NotNull String message,
                                @Nullable String details, boolean expandDetails, @Nullable DialogParent parent) {
        final Dialogs dialog = new Dialogs(key, title, null, message, details, expandDetails, parent);
        dialog.iconStyle = iconStyle;
        dialog.open();
        return dialog;
    }

    private void open() {
        if (hideKey != null && hiddenKeys.contains(hideKey)) {
            return;
        }
        // A missing entry falls through to showing the dialog.
        final String remembered = optionStore != null && dialogOptions != null && key != null ? optionStore.get(key) : null;
        if (remembered != null) {
            // The remembered answer becomes the result just as a button press would, and the
            // dialog is not shown.
            result = Integer.parseInt(remembered);
            if (resultHandler != null) {
                resultHandler.handleOption(result);
            }
            return;
        }
        // Blocks until the dialog's shell is disposed, whether it runs directly on the UI thread
        // or through syncExec from another thread.
        runOnUi(this::runModal);
        // Recorded only after the dialog closed, and only for dialogs that had a hide box.
        if (hide && hideKey != null) {
            hiddenKeys.add(hideKey);
        }
        // The handler runs on the calling thread after the dialog is gone; a dialog skipped as
        // hidden never reaches it.
        if (resultHandler != null) {
            resultHandler.handleOption(result);
        }
    }

    private void runModal() {
        final Shell owner = shellOf(parent);
        // Application modal either way; without an owner shell the dialog gets its own top-level
        // shell on the default display.
        final Shell shell = owner != null
                ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        // Two columns: the icon and the message share the first row, while details, the hide box
        // and the buttons each span both columns.
        shell.setLayout(new GridLayout(2, false));

        final Label icon = new Label(shell, SWT.NONE);
        // A custom image takes precedence over iconStyle.
        icon.setImage(image != null ? image : shell.getDisplay().getSystemImage(iconStyle));
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        final Label text = new Label(shell, SWT.WRAP);
        text.setText(message);
        final GridData textData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        // A fixed wrap width, so long messages wrap instead of widening the dialog.
        textData.widthHint = 420;
        text.setLayoutData(textData);

        if (details != null && !details.isEmpty()) {
            // Long lines wrap unless the text options turn wrapping off, in which case a
            // horizontal scroll bar is used instead; with no options the text wraps.
            final int style = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY
                              | (textOptions == null || textOptions.isWrapped() ? SWT.WRAP : SWT.H_SCROLL);
            final Text detailsText = new Text(shell, style);
            detailsText.setText(details);
            final GridData detailsData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            detailsData.widthHint = 480;
            detailsData.heightHint = expandDetails ? 200 : 80;
            detailsText.setLayoutData(detailsData);
        }

        final Button hideCheck;
        if (hideKey != null) {
            hideCheck = new Button(shell, SWT.CHECK);
            hideCheck.setText("Don't show again");
            hideCheck.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        } else {
            hideCheck = null;
        }

        final Composite buttonBar = new Composite(shell, SWT.NONE);
        // Equal-width columns, one for each button.
        buttonBar.setLayout(new GridLayout(buttons.length, true));
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        final Button[] buttonWidgets = new Button[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            final Button button = new Button(buttonBar, SWT.PUSH);
            button.setText(buttons[i]);
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Each listener captures its own copy of the index; pressing records the result and
            // the checkbox, then closes the shell, which ends the loop below.
            button.addListener(SWT.Selection, event -> {
                result = index;
                hide = hideCheck != null && hideCheck.getSelection();
                shell.close();
            });
            buttonWidgets[i] = button;
        }
        // Enter presses the first button.
        shell.setDefaultButton(buttonWidgets[0]);

        if (countdown > 0) {
            // the buttons become usable only when the countdown has run out
            for (final Button button : buttonWidgets) {
                button.setEnabled(false);
            }
            // Refuses closing through the window controls while the countdown runs; the first
            // button is enabled exactly when all of them are.
            shell.addListener(SWT.Close, event -> event.doit = buttonWidgets[0].isEnabled());
            final int[] remaining = {countdown};
            final Display display = shell.getDisplay();
            // Ticks on the UI thread once per second and reschedules itself until remaining
            // reaches zero. Example with 3: the label reads "OK (3)" at once, then "OK (2)" and
            // "OK (1)" after one and two seconds; after three seconds the plain label returns and
            // all buttons are enabled.
            display.timerExec(1000, new Runnable() {
                @Override
                public void run() {
                    // Stops the ticks once the dialog is gone, so no disposed widget is touched.
                    if (shell.isDisposed()) {
                        return;
                    }
                    remaining[0]--;
                    if (remaining[0] > 0) {
                        buttonWidgets[0].setText(buttons[0] + " (" + remaining[0] + ")");
                        display.timerExec(1000, this);
                    } else {
                        buttonWidgets[0].setText(buttons[0]);
                        for (final Button button : buttonWidgets) {
                            button.setEnabled(true);
                        }
                    }
                }
            });
            // Set after scheduling but before the first tick, which comes only after a second.
            buttonWidgets[0].setText(buttons[0] + " (" + countdown + ")");
        }

        shell.pack();
        // read before the shell opens: a dialog closed while it opens ends the loop instead of failing
        final Display display = shell.getDisplay();
        shell.open();
        // The usual SWT event loop; it keeps this method, and so open, from returning until the
        // shell is disposed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    @Nullable
    private static Shell shellOf(@Nullable Object parent) {
        if (parent instanceof Shell) {
            return (Shell) parent;
        }
        // A window's dialog opens over the window; one whose window has no shell stands alone.
        if (parent instanceof DialogParent) {
            // A missing or disposed shell yields null, so the dialog is created without an owner.
            final Shell shell = ((DialogParent) parent).getShell();
            return shell != null && !shell.isDisposed() ? shell : null;
        }
        // Any other parent, null included, falls back to whichever shell is active on the default
        // display, which may be null.
        return Display.getDefault().getActiveShell();
    }

    private static void runOnUi(@NotNull Runnable runnable) {
        final Display display = Display.getDefault();
        // On the display thread the runnable runs at once; from any other thread syncExec queues
        // it and waits, so callers always return only after it has finished.
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
