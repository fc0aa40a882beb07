package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a header, a body and OK/Cancel, whose size is remembered under a key for the
 * session. OK runs the apply hooks (performOk, applySelection, applySettings, performCommit, each
 * calling the next), then the dialog closes through {@link #closeWith}; Cancel closes through it
 * too. Every close runs {@link #onClose()}.
 */
public abstract class SettingsDialog extends AbstractDialog {
    /** The message of the last status set without ok, null while the status is ok. */
    @Nullable
    private String statusError;

    /** Dialog sizes chosen by the user, by size key, for this session. */
    private static final Map<String, Point> SIZES = new HashMap<>();

    /** The description given to the constructor. */
    @Nullable
    protected final String description;
    @NotNull
    private final DialogHeader header = new DialogHeader();
    /**
     * The dialog's editor checks: editors and texts report their changes to it, and the buttons
     * registered with it are enabled only while the input is valid.
     */
    @NotNull
    protected final EditorRegistry validator = getEditorRegistry();

    @Nullable
    private String sizeKey;
    private int defaultWidth = SWT.DEFAULT;
    private int defaultHeight = SWT.DEFAULT;

    protected SettingsDialog(int style, @Nullable String key, @Nullable String title, @Nullable String description,
                             @Nullable DialogParent parent) {
        this(style, key, title, description, null, parent);
    }

    protected SettingsDialog(int style, @Nullable String key, @Nullable String title, @Nullable String description,
                             @Nullable Image image, @Nullable DialogParent parent) {
        super(style, key, title, description, image, parent);
        this.description = description;
    }

    // ---- size ----

    /**
     * The size is remembered under the key; the first time the dialog opens with the given
     * width and height (SWT.DEFAULT for its packed size).
     */
    protected final void initSize(@NotNull String key, int width, int height, @Nullable UiContext ui) {
        this.sizeKey = key;
        this.defaultWidth = width;
        this.defaultHeight = height;
    }

    protected final void initDialog(@NotNull String key, int width, int height, @Nullable UiContext ui) {
        initSize(key, width, height, ui);
    }

    /** Remembers the size under the key; the first time the dialog opens with the given width. */
    protected final void register(@NotNull String key, int width, @Nullable UiContext ui) {
        initSize(key, width, SWT.DEFAULT, ui);
    }

    protected final void setup(@NotNull String key, int width, @Nullable UiContext ui) {
        register(key, width, ui);
    }

    protected final void setupWindow(@NotNull String key, int width, int height, @Nullable LastChangedProvider settings) {
        initSize(key, width, height, null);
    }

    /** Prepares the open shell: by default gives it its remembered or initial size. */
    protected void configureShell(@NotNull Shell shell) {
        if (sizeKey == null) {
            return;
        }
        final Point packed = shell.getSize();
        Point size = SIZES.get(sizeKey);
        if (size == null) {
            size = new Point(defaultWidth != SWT.DEFAULT ? Math.max(defaultWidth, packed.x) : packed.x,
                             defaultHeight != SWT.DEFAULT ? Math.max(defaultHeight, packed.y) : packed.y);
        }
        if (!size.equals(packed)) {
            final Rectangle bounds = shell.getBounds();
            shell.setBounds(bounds.x - (size.x - packed.x) / 2, bounds.y - (size.y - packed.y) / 3, size.x, size.y);
        }
        final String key = sizeKey;
        shell.addListener(SWT.Dispose, e -> SIZES.put(key, shell.getSize()));
    }

    @Override
    protected void initializeFields() {
        super.initializeFields();
        final Shell shell = getShell();
        if (shell != null) {
            shell.addDisposeListener(e -> onDispose());
        }
    }

    @Override
    protected void onOpen(@NotNull Shell shell) {
        configureShell(shell);
        super.onOpen(shell);
    }

    /** Told when the dialog's controls are disposed. */
    protected void onDispose() {
    }

    // ---- content ----

    @NotNull
    @Override
    protected Control buildContent(@NotNull Composite parent) {
        return createBody(parent);
    }

    /** The controls of the dialog body; by default an empty area. */
    @NotNull
    protected Control createBody(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    /** Makes the button the default one and puts it into the tab order. */
    protected void configureButton(@NotNull Button button) {
        focusGroup.add(button);
        setDefaultButton(button);
    }

    // ---- header and status ----

    @NotNull
    public DialogHeader getHeader() {
        return header;
    }

    @NotNull
    public DialogHeader getHelpLabel() {
        return header;
    }

    public void setHelpContext(@Nullable String helpId) {
        setHelpId(helpId);
    }

    /** The help page of the dialog, shown in the help window of the UI context. */
    public void setHelp(@Nullable String helpId, @Nullable UiContext ui) {
        setHelpId(helpId);
    }

    /** Shows the message while it is not null, as information. */
    public void setLabel(@Nullable String message) {
        setMessage(message);
    }

    /**
     * Shows the message, as an error unless ok is set, and enables OK only if ok is set; until the
     * next status the input counts as invalid when ok is not set.
     */
    public void setStatus(@Nullable String message, boolean ok) {
        statusError = ok ? null : StringHelpers.nullToEmpty(message);
        showMessage(message, !ok);
        getOkAction().setEnabled(ok);
    }

    /** A status set without ok keeps the input invalid when the dialog checks it again. */
    @Override
    protected void validate() throws ValidationException {
        super.validate();
        if (statusError != null) {
            throw statusError.isEmpty() ? new ValidationException() : new ValidationException(statusError);
        }
    }

    // ---- buttons ----

    @NotNull
    public DialogAction getCancelAction() {
        return getCancelButton();
    }

    public void setOkEnabled(boolean enabled) {
        getOkAction().setEnabled(enabled);
    }

    protected void setButtonsEnabled(boolean enabled) {
        getOkAction().setEnabled(enabled);
        getCancelAction().setEnabled(enabled);
    }

    // ---- OK and closing ----

    /** The end of the accept hooks of AbstractDialog; the apply hooks of this dialog follow. */
    @Override
    protected void generateToken() {
        performOk();
        applySelection();
    }

    /** Lets the dialog's parts keep their input before the choices are taken over; nothing by default. */
    protected void performOk() {
    }

    /** Takes over the choices before the controls go away. */
    protected void applySelection() {
        applySettings();
    }

    protected void applySettings() {
        performCommit();
    }

    protected void performCommit() {
        closeWith(OK);
    }

    @Override
    protected void cancelPressed() {
        closeWith(CANCEL);
    }

    /** Closes the dialog with the result: the OK option or CANCEL. */
    protected void closeWith(int result) {
        setResult(result);
        onClose();
    }

    /** Runs on every close, before the controls are disposed. */
    @Override
    protected void onClose() {
        onDialogClosed();
    }

    protected void onDialogClosed() {
        close();
    }

    /** The title and description in the dialog's header. */
    public final class DialogHeader implements Header {

        @Override
        public void setTitle(@NotNull String title) {
            setHeading(title);
        }

        public void setDescription(@Nullable String text) {
            SettingsDialog.this.setDescription(text);
        }

        public void setHelpText(@Nullable String text) {
            setDescription(text);
        }
    }
}
