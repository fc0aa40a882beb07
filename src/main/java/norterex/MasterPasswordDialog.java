package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the master password that encrypts the stored passwords: to unlock them, or a new one
 * (entered twice); below its fields it shows the text telling where the password is managed.
 */
public final class MasterPasswordDialog {

    @Nullable
    private static volatile String message;

    private MasterPasswordDialog() {
    }

    public static void showMessage(@NotNull String text) {
        message = text;
    }

    @Nullable
    public static String getMessage() {
        return message;
    }

    /**
     * Asks until the master password unlocks the store; false when the user cancelled.
     */
    public static boolean unlock(@NotNull PasswordStore store, @NotNull DialogParent parent) {
        String error = null;
        while (true) {
            final String password = ask(parent, "Enter the master password to unlock the stored passwords.", error, false);
            if (password == null) {
                return false;
            }
            if (store.unlock(password)) {
                return true;
            }
            error = "The master password is not correct.";
        }
    }

    /**
     * A new master password, entered twice alike; null when the user cancelled.
     */
    @Nullable
    public static String askNew(@NotNull DialogParent parent) {
        String error = null;
        while (true) {
            final String password = ask(parent, "Enter the master password that encrypts the stored passwords.", error, true);
            if (password == null || !password.isEmpty()) {
                return password;
            }
            error = "The master password must not be empty, and both entries must be the same.";
        }
    }

    /** The entered password, empty when the two entries differ, null when cancelled. */
    @Nullable
    private static String ask(@NotNull DialogParent parent, @NotNull String text, @Nullable String error, boolean confirm) {
        return ResourceManager.syncCall(() -> {
            final Display display = Display.getDefault();
            final Shell owner = parent.getShell();
            final Shell shell = owner != null && !owner.isDisposed() ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                    : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            shell.setText("Master Password");
            shell.setLayout(new GridLayout(2, false));
            addLabel(shell, error != null ? text + "\n" + error : text);
            final Text password = addField(shell, "Master password:");
            final Text repeated = confirm ? addField(shell, "Repeat:") : password;
            if (message != null) {
                addLabel(shell, message);
            }
            final Button ok = new Button(shell, SWT.PUSH);
            ok.setText("OK");
            ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            final Button cancel = new Button(shell, SWT.PUSH);
            cancel.setText("Cancel");
            final String[] result = new String[1];
            ok.addListener(SWT.Selection, e -> {
                result[0] = password.getText().equals(repeated.getText()) ? password.getText() : "";
                shell.close();
            });
            cancel.addListener(SWT.Selection, e -> shell.close());
            shell.setDefaultButton(ok);
            shell.pack();
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return result[0];
        });
    }

    private static void addLabel(@NotNull Shell shell, @NotNull String text) {
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    @NotNull
    private static Text addField(@NotNull Shell shell, @NotNull String label) {
        new Label(shell, SWT.NONE).setText(label);
        final Text field = new Text(shell, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 250;
        field.setLayoutData(data);
        return field;
    }
}
