package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog in a shell of its own. {@link #open()} blocks until it is closed and gives the
 * chosen option: the id of the pressed button, negative if the dialog was cancelled.
 */
public abstract class Dialog {
    public static final int CANCEL = -1;

    /** Shell style bits: title, close box, border, resizing as wanted. */
    private final int style;
    @Nullable
    private final DialogParent parent;
    @Nullable
    private String title;
    @Nullable
    private Shell shell;
    @Nullable
    private Button defaultButton;
    @Nullable
    private DialogResultHandler handler;
    private int result = CANCEL;

    protected Dialog(int style, @Nullable String title, @Nullable DialogParent parent) {
        this.style = style;
        this.title = title;
        this.parent = parent;
    }

    /** Fills the shell with the dialog's controls. */
    protected abstract void createContents(@NotNull Shell shell);

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title != null ? title : "");
        }
    }

    @Nullable
    public DialogParent getDialogParent() {
        return parent;
    }

    /** The dialog's shell while it is open, else null. */
    @Nullable
    public Shell getShell() {
        return shell != null && !shell.isDisposed() ? shell : null;
    }

    /** The button that Enter presses. */
    protected void setDefaultButton(@Nullable Button button) {
        this.defaultButton = button;
        if (shell != null && !shell.isDisposed()) {
            shell.setDefaultButton(button);
        }
    }

    public int getResult() {
        return result;
    }

    protected void setResult(int result) {
        this.result = result;
    }

    /**
     * Shows the dialog and waits until it is closed; must run on the UI thread.
     *
     * @return the chosen option, negative if the dialog was cancelled
     */
    public int open() {
        final Display display = Display.getDefault();
        final Shell active = display.getActiveShell();
        // over the open dialog it is opened from, else over the window it was given (none is active between two dialogs)
        final Shell owner = parent == null || !parent.isAvailable() || active != null && active.getParent() != null ? active : parent.getShell();
        final int shellStyle = style | SWT.APPLICATION_MODAL;
        final Shell dialogShell = owner != null ? new Shell(owner, shellStyle) : new Shell(display, shellStyle);
        shell = dialogShell;
        result = CANCEL;
        dialogShell.setText(title != null ? title : "");
        createContents(dialogShell);
        if (dialogShell.getLayout() == null) {
            dialogShell.setLayout(new FillLayout());
        }
        if (defaultButton != null && !defaultButton.isDisposed()) {
            dialogShell.setDefaultButton(defaultButton);
        }
        final Point size = getInitialSize();
        if (size == null) {
            dialogShell.pack();
        } else {
            dialogShell.setSize(size.x, size.y != SWT.DEFAULT ? size.y : dialogShell.computeSize(size.x, SWT.DEFAULT).y);
        }
        center(dialogShell, owner);
        dialogShell.open();
        while (!dialogShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        shell = null;
        return result;
    }

    /** The size the shell opens with (a height of SWT.DEFAULT: as the content asks at that width); null: packed. */
    @Nullable
    protected Point getInitialSize() {
        return null;
    }

    /** Shows the dialog; when it is closed, the handler gets the chosen option. */
    public void open(@NotNull DialogResultHandler handler) {
        this.handler = handler;
        final int option = open();
        final DialogResultHandler current = this.handler;
        this.handler = null;
        if (current != null) {
            current.handleOption(option);
        }
    }

    public void show(@NotNull DialogResultHandler handler) {
        open(handler);
    }

    /** Closes the dialog with the option of the pressed button. */
    protected void buttonPressed(int option) {
        result = option;
        close();
    }

    public void close() {
        if (shell != null && !shell.isDisposed()) {
            shell.close();
        }
    }

    private static void center(@NotNull Shell shell, @Nullable Shell owner) {
        final Rectangle area = owner != null ? owner.getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
        final Point size = shell.getSize();
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 3);
    }
}
