/*
 * Builds the body of a modal message dialog on top of Dialog: createContents, which Dialog.open
 * calls, lays out one column with the dialog area above a button bar. The area holds an icon
 * chosen by the DialogType when one is given, a wrapping message label and, when details are
 * present, a label or read-only text styled by the DialogOptions. Subclasses override
 * createDialogArea or createDefaultButton to change the content or the buttons. Each button wraps
 * a ButtonAction holding this dialog and its option, and buttons given a TabOrderGroup join the
 * focus order applied at the end. setOptions takes effect only if called before open builds the
 * contents.
 */
package norterex;

import com.miratra.q.io.DialogOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message dialog: an icon for its kind, a message, optional details below it and a row of
 * buttons. Subclasses add controls to the dialog area and choose the buttons.
 */
public abstract class DialogBase extends Dialog {
    public static final DialogType QUESTION = DialogType.QUESTION;
    public static final DialogType INFORMATION = DialogType.INFORMATION;
    public static final DialogType WARNING = DialogType.WARNING;
    public static final DialogType ERROR = DialogType.ERROR;
    protected static final DialogType DEFAULT_KIND = QUESTION;

    /** Resizable, with title and close box. */
    protected static final int DEFAULT_STYLE = SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.RESIZE;

    /**
     * Zero, apart from Dialog.CANCEL (-1), so a result of OK is never read as cancelled.
     */
    public static final int OK = 0;

    @Nullable
    private final DialogType type;
    @Nullable
    private final String key;
    @Nullable
    private final String message;
    @Nullable
    private final String detail;
    /**
     * Read only while createContents and createDialogArea run; changing it after the dialog is
     * built alters nothing shown.
     */
    @NotNull
    private DialogOptions options = new DialogOptions(false, true, false);
    /**
     * Any value other than Buttons.DEFAULT stops createContents from making the returned button
     * the default one.
     */
    @NotNull
    private Buttons defaultChoice = Buttons.DEFAULT;

    protected DialogBase(@Nullable DialogType type, @Nullable String key, @Nullable String title, @Nullable String message,
                         @Nullable String detail, @Nullable DialogParent parent) {
        this(DEFAULT_STYLE, type, key, title, message, detail, parent);
    }

    /** A dialog without an icon. */
    protected DialogBase(int style, @Nullable String key, @Nullable String title, @Nullable String message,
                         @Nullable String detail, @Nullable DialogParent parent) {
        // A null type gives a one-column area with no icon.
        this(style, null, key, title, message, detail, parent);
    }

    protected DialogBase(int style, @Nullable DialogType type, @Nullable String key, @Nullable String title,
                         @Nullable String message, @Nullable String detail, @Nullable DialogParent parent) {
        super(style, title, parent);
        this.type = type;
        this.key = key;
        this.message = message;
        this.detail = detail;
    }

    /** The key the dialog's remembered choices are stored under, null for none. */
    @Nullable
    public String getKey() {
        return key;
    }

    /**
     * How the details show, and which button is the default one: {@link Buttons#DEFAULT} keeps
     * the one the dialog chooses itself.
     */
    public void setOptions(@NotNull DialogOptions options, @NotNull Buttons defaultChoice) {
        this.options = options;
        this.defaultChoice = defaultChoice;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        final GridLayout layout = new GridLayout(1, false);
        // Twelve-pixel margins and spacing separate the dialog area from the shell edge and from
        // the button bar.
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        shell.setLayout(layout);

        final TabOrderGroup focusGroup = TabOrderGroup.create();
        // The wrap choice from the options reaches only the details control, through the style
        // passed on; the message label always wraps.
        final Control area = createDialogArea(shell, options.isWrapped() ? SWT.WRAP : SWT.NONE, focusGroup);
        // The area takes all extra space both ways, so resizing grows it while the button bar
        // stays at the bottom.
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final ButtonBar buttonBar = new ButtonBar(shell);
        final Button defaultButton = createDefaultButton(buttonBar, focusGroup);
        buttonBar.build().setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
        if (defaultButton != null && defaultChoice == Buttons.DEFAULT) {
            setDefaultButton(defaultButton);
        }
        // Called last, once every button that joins the group has been added.
        focusGroup.apply();
    }

    /**
     * The icon, the message and the details.
     *
     * @param style SWT style bits for the text of the details
     */
    protected Control createDialogArea(Composite parent, int style, TabOrderGroup focusGroup) {
        final Composite panel = new Composite(parent, SWT.NONE);
        // With an icon there are two columns; the icon spans two rows, so message and details
        // stack in the second column.
        final GridLayout layout = new GridLayout(type != null ? 2 : 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 12;
        panel.setLayout(layout);

        if (type != null) {
            createIcon(type, panel).setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));
        }

        final Label messageLabel = new Label(panel, SWT.WRAP);
        messageLabel.setText(message != null ? message : "");
        final GridData messageData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        // A width hint of 400 caps the preferred width, so a long message wraps instead of
        // widening the dialog.
        messageData.widthHint = 400;
        messageLabel.setLayoutData(messageData);

        // Null or empty details add no control, leaving only icon and message.
        if (detail != null && !detail.isEmpty()) {
            final Control detailControl;
            // A read-only Text lets the user select and copy the details; a Label does not.
            if (options.isSelectable()) {
                final Text text = new Text(panel, SWT.READ_ONLY | SWT.MULTI | style);
                text.setText(detail);
                detailControl = text;
            } else {
                final Label label = new Label(panel, style);
                label.setText(detail);
                detailControl = label;
            }
            if (options.isMonospaced()) {
                final Font font = parent.getDisplay().getSystemFont();
                // The new font takes the height of the first font data of the system font and
                // belongs to this control.
                detailControl.setFont(new Font(parent.getDisplay(), "Monospace", font.getFontData()[0].getHeight(), SWT.NORMAL));
                // SWT fonts are operating-system resources that must be disposed; the listener
                // frees the one created here when the control goes, never the system font.
                detailControl.addDisposeListener(e -> detailControl.getFont().dispose());
            }
            // The details fill and grab both directions, so long details gain room when the dialog
            // is resized.
            final GridData detailData = new GridData(SWT.FILL, SWT.FILL, true, true);
            detailData.widthHint = 400;
            detailControl.setLayoutData(detailData);
        }
        return panel;
    }

    /**
     * Adds the buttons; by default OK and Cancel.
     *
     * @return the default button, null for none
     */
    @Nullable
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final Button ok = createButton("OK", OK, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        // Cancel joins no focus group and is not returned, so it is never made the default button
        // here.
        createButton("Cancel", CANCEL, ButtonKind.CANCEL, buttonBar, null);
        return ok;
    }

    /** Adds a button that closes the dialog with the given option. */
    @NotNull
    protected Button createButton(@NotNull String label, int option, @NotNull ButtonKind kind, @NotNull ButtonBar buttonBar,
                                  @Nullable TabOrderGroup focusGroup) {
        return addButton(new ButtonAction(this, label, option), kind, buttonBar, focusGroup);
    }

    @NotNull
    protected Button addButton(@NotNull ButtonAction action, @NotNull ButtonKind kind, @NotNull ButtonBar buttonBar,
                               @Nullable TabOrderGroup focusGroup) {
        final Button button = buttonBar.addButton(action, kind);
        // With no group the button is left out of the focus order applied in createContents.
        if (focusGroup != null) {
            focusGroup.add(button);
        }
        return button;
    }

    /** A label with the system icon of the dialog kind. */
    @NotNull
    public static Control createIcon(@NotNull DialogType type, @NotNull Composite parent) {
        final Label icon = new Label(parent, SWT.NONE);
        final Image image = parent.getDisplay().getSystemImage(iconOf(type));
        // getSystemImage can give null; the label then stays empty but still holds its grid cell.
        if (image != null) {
            icon.setImage(image);
        }
        return icon;
    }

    /**
     * Error, warning and information map to their own icons; every other type, QUESTION included,
     * gets the question icon.
     */
    private static int iconOf(@NotNull DialogType type) {
        if (type == ERROR) {
            return SWT.ICON_ERROR;
        }
        if (type == WARNING) {
            return SWT.ICON_WARNING;
        }
        if (type == INFORMATION) {
            return SWT.ICON_INFORMATION;
        }
        return SWT.ICON_QUESTION;
    }
}
