package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the master password that encrypts the stored passwords: to unlock them, or a new one
 * (entered twice); its message line tells where the password is managed.
 */
public final class MasterPasswordDialog extends AbstractDialog implements CheckingEditor {

    @Nullable
    private static volatile String message;

    /** The store to unlock; null when a new master password is asked for. */
    @Nullable
    private final PasswordStore store;
    private PasswordField passwordField;
    @Nullable
    private PasswordField repeatField;
    @Nullable
    private String password;

    private MasterPasswordDialog(@Nullable PasswordStore store, @NotNull String description, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM, "sgMasterPassword", "Master Password", description, parent);
        this.store = store;
        setMessage(message);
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
        return ask(new MasterPasswordDialog(store, "Enter the master password to unlock the stored passwords.", parent)) != null;
    }

    /**
     * A new master password, entered twice alike; null when the user cancelled.
     */
    @Nullable
    public static String askNew(@NotNull DialogParent parent) {
        return ask(new MasterPasswordDialog(null, "Enter the master password that encrypts the stored passwords.", parent));
    }

    @Nullable
    private static String ask(@NotNull MasterPasswordDialog dialog) {
        return ResourceManager.syncCall(() -> dialog.open() == OK ? dialog.password : null);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = Widgets.createComposite(parent);
        final GridBuilder builder = GridBuilder.create(panel);
        builder.initColumns();
        passwordField = addField("Master password", panel, builder);
        if (store == null) {
            repeatField = addField("Repeat", panel, builder);
        }
        return panel;
    }

    @NotNull
    private PasswordField addField(@NotNull String label, @NotNull Composite panel, @NotNull GridBuilder builder) {
        final PasswordField field = new PasswordField(label, panel);
        getEditorRegistry().registerCheckingEditor(field, this);
        field.setFocusGroup(focusGroup);
        builder.add(field, builder.nextRow(), 0);
        return field;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        final String text = ((PasswordField) editor).getText();
        if (text == null) {
            throw new ValidationException();
        }
        if (editor == repeatField && !text.equals(passwordField.getText())) {
            throw new ValidationException("Both entries must be the same.");
        }
    }

    @Override
    protected void okPressed() {
        password = passwordField.getText();
        if (store != null && !store.unlock(password)) {
            setErrorMessage("The master password is not correct.");
            return;
        }
        super.okPressed();
    }
}
