package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An input dialog: a header with a heading and a description, the controls of the subclass, a
 * message line and OK/Cancel buttons. Editors registered in {@link #getEditorRegistry()} are
 * checked whenever one of the listeners is told of a change; OK is enabled only while all checks
 * pass. Pressing OK runs the accept hooks, the last of which closes the dialog.
 */
public abstract class AbstractDialog extends Dialog {

    public static final int OK = 0;

    /** Dialog sizes chosen by the user, by size key, for this session. */
    private static final Map<String, Point> SIZES = new HashMap<>();

    @Nullable
    private final String key;
    @Nullable
    private Image image;
    /** An image made for this dialog by setIcon; disposed with the dialog. */
    @Nullable
    private Image ownedImage;
    @NotNull
    private final DialogAction okAction;
    @NotNull
    private final DialogAction cancelAction;
    @NotNull
    private final ButtonRow buttonRow = new ButtonRow();
    @NotNull
    private final HeadingText heading;
    @NotNull
    private final EditorRegistry editorRegistry = new EditorRegistry();

    /** Tells the dialog that an input changed, so the editors are checked again. */
    protected final InputListener listener = new InputListener();
    protected final InputListener changeListener = listener;
    protected final InputListener inputListener = listener;
    protected final InputListener modifyListener = listener;
    /** The tab order of the dialog's controls. */
    protected final TabOrderGroup focusGroup = TabOrderGroup.create();
    protected final TabOrderGroup controlGroup = focusGroup;

    @Nullable
    private String description;
    @Nullable
    private String message;
    @Nullable
    private String warningMessage;
    @Nullable
    private String errorMessage;
    /** The message of the last failed check, null while the input is valid. */
    @Nullable
    private String validationError;
    @Nullable
    private String helpId;
    @NotNull
    private FontStyle headerStyle = FontStyle.dialogHeadline;
    private boolean showImage = true;
    private boolean valid = true;
    private boolean created;
    private boolean closing;

    @Nullable
    private Label headingLabel;
    @Nullable
    private Label descriptionLabel;
    @Nullable
    private Label messageLabel;
    @Nullable
    private Composite body;
    @Nullable
    private Font headingFont;
    /** The key the dialog's size is remembered under, null if it keeps its packed size. */
    @Nullable
    private String sizeKey;
    private int initialWidth = SWT.DEFAULT;
    private int initialHeight = SWT.DEFAULT;

    protected AbstractDialog(int style, @Nullable String key, @Nullable String title, @Nullable String description,
                             @Nullable DialogParent parent) {
        this(style, key, title, description, null, parent);
    }

    protected AbstractDialog(int style, @Nullable String key, @Nullable String title, @Nullable String description,
                             @Nullable Image image, @Nullable DialogParent parent) {
        super(style, title, parent);
        this.key = key;
        this.description = description;
        this.image = image;
        this.heading = new HeadingText(title);
        this.okAction = new DialogAction("OK", OK);
        this.cancelAction = new DialogAction("Cancel", CANCEL);
        editorRegistry.setChangeHandler(this::revalidate);
    }

    /** The key the dialog's settings and help are stored under. */
    @Nullable
    public String getKey() {
        return key;
    }

    // ------------------------------------------------------------------ building

    @Override
    protected final void createContents(@NotNull Shell shell) {
        shell.addDisposeListener(event -> {
            if (ownedImage != null && !ownedImage.isDisposed()) {
                ownedImage.dispose();
            }
        });
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        shell.setLayout(layout);

        createHeader(shell).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        final Composite bodyArea = new Composite(shell, SWT.NONE);
        final GridLayout bodyLayout = new GridLayout(1, false);
        bodyLayout.marginWidth = 12;
        bodyLayout.marginHeight = 12;
        bodyArea.setLayout(bodyLayout);
        bodyArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        body = bodyArea;

        final Control control = createControl(bodyArea);
        final GridData controlData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // a minimum size the control asked for (e.g. a table's rows) is kept
        if (control.getLayoutData() instanceof GridData asked) {
            controlData.minimumWidth = asked.minimumWidth;
            controlData.minimumHeight = asked.minimumHeight;
        }
        control.setLayoutData(controlData);

        final Label status = new Label(bodyArea, SWT.WRAP);
        final GridData statusData = new GridData(SWT.FILL, SWT.END, true, false);
        statusData.widthHint = 400;
        status.setLayoutData(statusData);
        messageLabel = status;

        final Composite buttonArea = new Composite(shell, SWT.NONE);
        final GridLayout buttonLayout = new GridLayout(1, false);
        buttonLayout.marginWidth = 12;
        buttonLayout.marginHeight = 12;
        buttonArea.setLayout(buttonLayout);
        buttonArea.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
        final ButtonBar buttonBar = new ButtonBar(buttonArea);
        createButtons(buttonBar);
        buttonBar.build().setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

        closing = false;
        // The close box (and Escape) goes through the cancel hook like the Cancel button.
        shell.addListener(SWT.Close, e -> {
            if (!closing) {
                e.doit = false;
                cancelPressed();
            }
        });
        shell.addDisposeListener(e -> {
            if (sizeKey != null) {
                SIZES.put(sizeKey, shell.getSize());
            }
            if (headingFont != null) {
                headingFont.dispose();
                headingFont = null;
            }
            created = false;
        });
        created = true;

        initializeFields();
        try {
            initialize();
            revalidate();
        } catch (ValidationException e) {
            valid = false;
            validationError = e.getMessage();
            okAction.setEnabled(false);
            editorRegistry.setButtonsEnabled(false);
            refreshMessage();
        }
        focusGroup.apply();
        setInitialFocus();
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                restoreSize(shell);
                onOpen(shell);
            }
        });
    }

    @NotNull
    private Composite createHeader(@NotNull Composite parent) {
        final Composite header = new Composite(parent, SWT.NONE);
        final boolean withImage = image != null && showImage;
        final GridLayout layout = new GridLayout(withImage ? 2 : 1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        header.setLayout(layout);

        final Label headingText = new Label(header, SWT.NONE);
        headingText.setText(nonNull(heading.getText()));
        headingFont = createHeadingFont(headingText, headerStyle);
        headingText.setFont(headingFont);
        headingText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        headingLabel = headingText;

        if (withImage) {
            final Label imageLabel = new Label(header, SWT.NONE);
            imageLabel.setImage(image);
            imageLabel.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false, 1, 2));
        }

        final Label descriptionText = new Label(header, SWT.WRAP);
        descriptionText.setText(nonNull(description));
        final GridData descriptionData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        descriptionData.widthHint = 400;
        descriptionText.setLayoutData(descriptionData);
        descriptionLabel = descriptionText;
        return header;
    }

    @NotNull
    private static Font createHeadingFont(@NotNull Control control, @NotNull FontStyle style) {
        final FontData[] data = control.getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setStyle(style.getSwtStyle());
            fontData.setHeight(fontData.getHeight() + style.getHeightDelta());
        }
        return new Font(control.getDisplay(), data);
    }

    /**
     * The controls of the dialog. The hooks below are the same one under the names subclasses
     * use; the last one gives an empty area.
     */
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        return createDialogArea(parent);
    }

    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        return createContent(parent);
    }

    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        return createContents(parent);
    }

    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return buildContent(parent);
    }

    @NotNull
    protected Control buildContent(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    /** Adds the buttons; by default OK and Cancel, OK being the default button. */
    protected void createButtons(@NotNull ButtonBar buttonBar) {
        addButtons(buttonBar);
    }

    protected void addButtons(@NotNull ButtonBar buttonBar) {
        final Button ok = buttonBar.add(okAction, ButtonKind.AFFIRMATION);
        final Button cancel = buttonBar.add(cancelAction, ButtonKind.CANCEL);
        focusGroup.add(ok);
        focusGroup.add(cancel);
        setDefaultButton(ok);
    }

    /** Fills the editors once they exist, before the first check. */
    protected void initializeFields() {
    }

    /** Prepares the dialog after its controls exist; a failure shows as the first error. */
    protected void initialize() throws ValidationException {
    }

    /** Gives the focus to the first control; by default the focus order decides. */
    protected void setInitialFocus() {
        focusText();
    }

    protected void focusText() {
        onCancel();
    }

    /** Called once the dialog is on the screen. */
    protected void onOpen(@NotNull Shell shell) {
        onShow();
    }

    protected void onShow() {
        onOpened();
    }

    protected void onOpened() {
        openBrowser();
    }

    protected void openBrowser() {
    }

    // ------------------------------------------------------------------ validation

    /**
     * Checks the registered editors; a failing check raises the exception shown as error.
     */
    protected void validate() throws ValidationException {
        editorRegistry.validate();
    }

    /** Checks the input again and updates the message line and the OK button. */
    protected final void revalidate() {
        if (!created) {
            return;
        }
        String error = null;
        boolean ok = true;
        try {
            validate();
        } catch (ValidationException e) {
            ok = false;
            error = e.getMessage();
        }
        valid = ok;
        validationError = error;
        okAction.setEnabled(ok);
        editorRegistry.setButtonsEnabled(ok);
        refreshMessage();
    }

    public boolean isValid() {
        return valid;
    }

    /** A selection in the dialog changed: the input is checked again. */
    protected void onSelectionChanged() {
        revalidate();
    }

    /** The selected index of a combo, table or tree of the dialog changed. */
    protected void onIndexChanged(int index) {
        revalidate();
    }

    /** A collapsible section of the dialog was shown or hidden. */
    protected void onVisibilityChanged(boolean visible) {
    }

    /** Checks the input again and lays out the body, whose messages may have changed. */
    protected void refreshView() {
        revalidate();
        if (body != null && !body.isDisposed()) {
            body.layout(true, true);
        }
    }

    /**
     * Lets the listener hear of changes in the controls built so far in the body: typed text,
     * pressed buttons, and selections in combos, tables and trees (told to onIndexChanged too).
     */
    protected void installChangeListener(@NotNull InputListener listener) {
        if (body != null) {
            installChangeListener(body, listener);
        }
    }

    private void installChangeListener(@NotNull Control control, @NotNull InputListener listener) {
        if (control instanceof Text) {
            control.addListener(SWT.Modify, e -> listener.inputChanged());
        } else if (control instanceof Button) {
            listener.registerButton((Button) control);
        } else if (control instanceof Combo) {
            final Combo combo = (Combo) control;
            combo.addListener(SWT.Selection, e -> onIndexChanged(combo.getSelectionIndex()));
        } else if (control instanceof Table) {
            final Table table = (Table) control;
            table.addListener(SWT.Selection, e -> onIndexChanged(table.getSelectionIndex()));
        } else if (control instanceof Tree) {
            final Tree tree = (Tree) control;
            tree.addListener(SWT.Selection, e -> onIndexChanged(e.item != null ? tree.indexOf((org.eclipse.swt.widgets.TreeItem) e.item) : -1));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                installChangeListener(child, listener);
            }
        }
    }

    // ------------------------------------------------------------------ size

    /**
     * The size is remembered under the key for the session; the first time the dialog opens with
     * the given width and height (SWT.DEFAULT for its packed size), never smaller than packed.
     */
    protected final void configureSize(@NotNull String key, int width, int height, @Nullable UiContext ui) {
        this.sizeKey = key;
        this.initialWidth = width;
        this.initialHeight = height;
    }

    /**
     * The dialog's state, its size, is remembered under the key for the session.
     */
    protected final void configureState(@NotNull String key, @Nullable UiContext ui) {
        configureSize(key, SWT.DEFAULT, SWT.DEFAULT, ui);
    }

    protected final void configureSize(@NotNull String key, int width, @Nullable UiContext ui) {
        configureSize(key, width, SWT.DEFAULT, ui);
    }

    protected final void configure(@NotNull String key, int width, int height, @Nullable UiContext ui) {
        configureSize(key, width, height, ui);
    }

    protected final void configure(@NotNull String key, int width, @Nullable UiContext ui) {
        configureSize(key, width, SWT.DEFAULT, ui);
    }

    protected final void initWidth(@NotNull String key, int width, @Nullable UiContext ui) {
        configureSize(key, width, SWT.DEFAULT, ui);
    }

    /**
     * The size is remembered under the key; the first time the dialog opens with the given width.
     */
    protected final void addHeader(@NotNull String key, int width, @Nullable UiContext ui) {
        configureSize(key, width, SWT.DEFAULT, ui);
    }

    private void restoreSize(@NotNull Shell shell) {
        if (sizeKey == null) {
            return;
        }
        final Point packed = shell.getSize();
        Point size = SIZES.get(sizeKey);
        if (size == null) {
            size = new Point(initialWidth != SWT.DEFAULT ? Math.max(initialWidth, packed.x) : packed.x,
                             initialHeight != SWT.DEFAULT ? Math.max(initialHeight, packed.y) : packed.y);
        }
        if (!size.equals(packed)) {
            final Rectangle bounds = shell.getBounds();
            shell.setBounds(bounds.x - (size.x - packed.x) / 2, bounds.y - (size.y - packed.y) / 3, size.x, size.y);
        }
    }

    // ------------------------------------------------------------------ closing

    @Override
    protected void buttonPressed(int option) {
        if (option == OK) {
            if (valid) {
                okPressed();
            }
        } else {
            cancelPressed();
        }
    }

    /**
     * OK was pressed. The accept hooks run one after the other under the names subclasses use;
     * a hook that does not call its super method keeps the dialog open, the last one closes it.
     */
    protected void okPressed() {
        onOk();
    }

    protected void onOk() {
        onAccept();
    }

    protected void onAccept() {
        onConfirm();
    }

    protected void onConfirm() {
        onApply();
    }

    protected void onApply() {
        saveValues();
    }

    protected void saveValues() {
        saveSelection();
    }

    protected void saveSelection() {
        saveResult();
    }

    protected void saveResult() {
        saveConfig();
    }

    protected void saveConfig() {
        saveSettings();
    }

    protected void saveSettings() {
        saveCredentials();
    }

    protected void saveCredentials() {
        saveDescription();
    }

    protected void saveDescription() {
        storeSelection();
    }

    protected void storeSelection() {
        generateToken();
    }

    protected void generateToken() {
        setResult(OK);
        onClose();
    }

    /** Cancel, the close box or Escape: the dialog closes without a result. */
    protected void cancelPressed() {
        setResult(CANCEL);
        onClose();
    }

    /**
     * The focus step, run where the focus is set (the first commit's dialogs give it this name): a
     * subclass gives the focus to the field that needs input; it does not close the dialog.
     */
    protected void onCancel() {
    }

    /** Every close, after OK or Cancel, runs this; subclasses take their values here. */
    protected void onClose() {
        close();
    }

    @Override
    public void close() {
        closing = true;
        super.close();
    }

    /** Closes the dialog with the option as its result. */
    public void close(int result) {
        setResult(result);
        close();
    }

    /** Whether the dialog's controls are gone (closed, or not open). */
    public boolean isDisposed() {
        return getShell() == null;
    }

    /** Opens the dialog; when it closes, the handler gets the chosen option. */
    public void runAction(@NotNull DialogResultHandler handler) {
        open(handler);
    }

    public void runTask(@NotNull DialogResultHandler handler) {
        open(handler);
    }

    public void addOpenTask(@NotNull DialogResultHandler handler) {
        open(handler);
    }

    // ------------------------------------------------------------------ header and messages

    /** The heading at the top of the dialog; it may be set before the dialog opens. */
    @NotNull
    public HeadingText getHeaderLabel() {
        return heading;
    }

    public void setHeading(@Nullable String text) {
        heading.setText(text);
    }

    /** The image at the right of the header; set before the dialog opens. */
    public void setImage(@Nullable Image image) {
        this.image = image;
    }

    /**
     * The image at the right of the header: the image of the resource with the overlay drawn over
     * its lower right corner; set before the dialog opens.
     */
    public void setIcon(@NotNull String imagePath, @NotNull IconOverlays overlay) {
        final Image base = ImageCache.get(imagePath);
        final Image over = ImageCache.get(overlay.getResourcePath());
        final org.eclipse.swt.graphics.ImageData baseData = base.getImageData();
        final org.eclipse.swt.graphics.ImageData overData = over.getImageData();
        final int offsetX = Math.max(0, baseData.width - overData.width);
        final int offsetY = Math.max(0, baseData.height - overData.height);
        for (int y = 0; y < overData.height && offsetY + y < baseData.height; y++) {
            for (int x = 0; x < overData.width && offsetX + x < baseData.width; x++) {
                final int alpha = overData.getAlpha(x, y);
                final boolean transparent = overData.alphaData == null && overData.transparentPixel >= 0
                                            && overData.getPixel(x, y) == overData.transparentPixel;
                if (alpha == 0 || transparent) {
                    continue;
                }
                final org.eclipse.swt.graphics.RGB rgb = overData.palette.getRGB(overData.getPixel(x, y));
                baseData.setPixel(offsetX + x, offsetY + y, baseData.palette.getPixel(rgb));
                if (baseData.alphaData != null) {
                    baseData.setAlpha(offsetX + x, offsetY + y, 255);
                }
            }
        }
        final Image composed = new Image(base.getDevice(), baseData);
        if (ownedImage != null && !ownedImage.isDisposed()) {
            ownedImage.dispose();
        }
        ownedImage = composed;
        setImage(composed);
    }

    public void setHeaderStyle(@NotNull FontStyle style, @NotNull HeaderOption option) {
        this.headerStyle = style;
        this.showImage = option != HeaderOption.remove;
    }

    public void setDescription(@Nullable String text) {
        this.description = text;
        if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
            descriptionLabel.setText(nonNull(text));
            descriptionLabel.getParent().layout(true);
        }
    }

    public void setShellTitle(@Nullable String title) {
        setTitle(title);
    }

    public void setWindowTitle(@Nullable String title) {
        setTitle(title);
    }

    public void setDialogTitle(@Nullable String title) {
        setTitle(title);
    }

    /** The window title; set before the dialog opens. */
    protected final void initDialog(@Nullable String title) {
        setTitle(title);
    }

    /** An informational message in the message line. */
    public void setMessage(@Nullable String message) {
        this.message = message;
        showStatus();
    }

    public void setWarningMessage(@Nullable String message) {
        this.warningMessage = message;
        showStatus();
    }

    public void setErrorMessage(@Nullable String message) {
        this.errorMessage = message;
        showStatus();
    }

    /** Shows a message in the message line, as an error or as information. */
    public void showMessage(@Nullable String text, boolean error) {
        if (error) {
            setErrorMessage(text);
        } else {
            setMessage(text);
        }
    }

    public void showError(@Nullable String text, boolean error) {
        showMessage(text, error);
    }

    /** Shows the current message: an error first, then a warning, then information. */
    protected void refreshMessage() {
        showStatus();
    }

    private void showStatus() {
        final Label label = messageLabel;
        if (label == null || label.isDisposed()) {
            return;
        }
        final String text;
        final int color;
        final String error = validationError != null ? validationError : errorMessage;
        if (error != null) {
            text = error;
            color = SWT.COLOR_RED;
        } else if (warningMessage != null) {
            text = warningMessage;
            color = SWT.COLOR_DARK_YELLOW;
        } else {
            text = message;
            color = SWT.COLOR_WIDGET_FOREGROUND;
        }
        label.setText(nonNull(text));
        label.setForeground(label.getDisplay().getSystemColor(color));
        label.getParent().layout(true);
    }

    public void setHelpId(@Nullable String helpId) {
        this.helpId = helpId;
    }

    /** The help page of the dialog; the width and context are those of the help window. */
    public void setHelp(@Nullable String helpId, int width, @Nullable Object context) {
        setHelpId(helpId);
    }

    /** The help page of the dialog, shown in the help window of the UI context. */
    public void setHelp(@Nullable String helpId, @Nullable UiContext ui) {
        setHelpId(helpId);
    }

    @Nullable
    public String getHelpId() {
        return helpId;
    }

    // ------------------------------------------------------------------ access

    @NotNull
    public EditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    @NotNull
    public EditorRegistry getEditors() {
        return editorRegistry;
    }

    @NotNull
    public EditorRegistry getEditorGroup() {
        return editorRegistry;
    }

    @NotNull
    public EditorRegistry getEditorValidator() {
        return editorRegistry;
    }

    @NotNull
    public DialogAction getOkAction() {
        return okAction;
    }

    @NotNull
    public DialogAction getOkButton() {
        return okAction;
    }

    @NotNull
    public DialogAction getConfirmButton() {
        return okAction;
    }

    @NotNull
    public DialogAction getAffirmButton() {
        return okAction;
    }

    @NotNull
    public DialogAction getCancelButton() {
        return cancelAction;
    }

    public void setOkText(@NotNull String text) {
        okAction.setText(text);
    }

    public void setOkButtonText(@NotNull String text) {
        okAction.setText(text);
    }

    public void setConfirmLabel(@NotNull String text) {
        okAction.setText(text);
    }

    @NotNull
    public ButtonRow getButtonBar() {
        return buttonRow;
    }

    @NotNull
    public ButtonRow getButtons() {
        return buttonRow;
    }

    /** The area that holds the subclass's controls, null before the dialog opens. */
    @Nullable
    public Composite getBody() {
        return body;
    }

    @Nullable
    public Composite getContentArea() {
        return body;
    }

    @Nullable
    public Shell getDialogShell() {
        return getShell();
    }

    @Nullable
    public DialogParent getParent() {
        return getDialogParent();
    }

    @Nullable
    public DialogParent getParentWindow() {
        return getDialogParent();
    }

    @Nullable
    public DialogParent getParentDialog() {
        return getDialogParent();
    }

    @Nullable
    public DialogParent getParentShell() {
        return getDialogParent();
    }

    @NotNull
    private static String nonNull(@Nullable String text) {
        return text != null ? text : "";
    }

    // ------------------------------------------------------------------ parts

    /** Heading text that can be set before and after the dialog's controls exist. */
    public final class HeadingText {
        @Nullable
        private String text;

        HeadingText(@Nullable String text) {
            this.text = text;
        }

        @Nullable
        public String getText() {
            return text;
        }

        public void setText(@Nullable String text) {
            this.text = text;
            if (headingLabel != null && !headingLabel.isDisposed()) {
                headingLabel.setText(nonNull(text));
                headingLabel.getParent().layout(true);
            }
        }

        public void setLabel(@Nullable String text) {
            setText(text);
        }
    }

    /** An OK or Cancel button's action, which goes through the dialog's hooks. */
    public final class DialogAction extends ButtonAction {
        DialogAction(@NotNull String text, int option) {
            super(AbstractDialog.this, text, option);
        }

        public void setLabel(@NotNull String text) {
            setText(text);
        }
    }

    /** The texts and state of the standard buttons. */
    public final class ButtonRow {
        public void setOkLabel(@NotNull String text) {
            okAction.setText(text);
        }

        public void setConfirmText(@NotNull String text) {
            okAction.setText(text);
        }

        public void setCancelLabel(@NotNull String text) {
            cancelAction.setText(text);
        }

        public void setOkEnabled(boolean enabled) {
            okAction.setEnabled(enabled);
        }
    }

    /** Checks the input again whenever an editor or a registered button changes. */
    public final class InputListener implements EditorListener {
        @Override
        public void editorChanged(@NotNull Editor editor) {
            revalidate();
        }

        public void registerButton(@NotNull Button button) {
            button.addListener(SWT.Selection, e -> revalidate());
        }

        /** Some input of the dialog changed. */
        public void inputChanged() {
            revalidate();
        }
    }
}
