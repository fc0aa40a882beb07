package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a content area above a button bar, by default with OK and Cancel. OK calls
 * {@link #onOk()}, which closes the dialog with {@link #OK}.
 */
public abstract class DialogLayout extends Dialog implements ViewBase {

    public static final int OK = 0;

    private static final int MARGIN = 12;

    @NotNull
    private final ButtonAction okAction;
    @NotNull
    private final ButtonAction cancelAction;

    protected DialogLayout(int style, @Nullable String title, @Nullable DialogParent parent) {
        super(style, title, parent);
        okAction = new ButtonAction(this, "OK", OK);
        cancelAction = new ButtonAction(this, "Cancel", CANCEL);
    }

    /**
     * Lays out a dialog's content above its button bar in the container.
     */
    public static void apply(@NotNull Control content, @NotNull Control buttonBar, @NotNull Composite container) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = MARGIN;
        layout.marginHeight = MARGIN;
        layout.verticalSpacing = MARGIN;
        container.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        final Control area = createDialogArea(shell);
        final ButtonBar buttonBar = new ButtonBar(shell);
        createButtons(buttonBar);
        apply(area, buttonBar.build(), shell);
        focusInitialControl();
    }

    /**
     * Creates the content above the buttons.
     */
    @NotNull
    protected abstract Control createDialogArea(@NotNull Composite parent);

    /**
     * Adds the buttons; by default OK, the default button, and Cancel.
     */
    protected void createButtons(@NotNull ButtonBar buttonBar) {
        final Button ok = buttonBar.addButton(okAction, ButtonKind.AFFIRMATION);
        buttonBar.addButton(cancelAction, ButtonKind.CANCEL);
        setDefaultButton(ok);
    }

    /**
     * Moves the focus into the dialog once it is built; by default it stays on the default button.
     */
    protected void focusInitialControl() {
    }

    /**
     * True while the dialog is not shown.
     */
    @Override
    public boolean isDisposed() {
        return getShell() == null;
    }

    @NotNull
    public ButtonAction getOkAction() {
        return okAction;
    }

    @NotNull
    public ButtonAction getCancelAction() {
        return cancelAction;
    }

    @Override
    protected void buttonPressed(int option) {
        if (option == OK) {
            onOk();
        } else {
            super.buttonPressed(option);
        }
    }

    /**
     * Called when OK is pressed; closes the dialog with {@link #OK}.
     */
    protected void onOk() {
        super.buttonPressed(OK);
    }
}
