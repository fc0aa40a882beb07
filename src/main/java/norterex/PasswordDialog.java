/*
 * Shows a stored password in a labelled text field of a sheet dialog titled with the host, with a
 * single close button that is also the default button. createDialogArea must run before
 * focusInitialControl, because it creates the field that receives focus.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

class PasswordDialog extends DialogLayout {
    private final String password;
    private LabelledText passwordField;

    /**
     * password must be non-null, because createDialogArea sizes the field from its length.
     */
    protected PasswordDialog(String host, String password, DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgAuthenticationShowPassword", parent);
        this.password = password;
        this.setTitle("Password for " + host);
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        if (parent == null) {
            PasswordDialog.failNotNull(0);
        }
        Composite panel = Widgets.createComposite(parent);
        this.passwordField = LabelledText.create("Password", panel);
        // The width is four thirds of the password length in integer arithmetic, with a floor of
        // 10. For example, 12 characters give 16, and 3 characters give 4, which is raised to 10.
        this.passwordField.setWidthInChars(Math.max(this.password.length() * 4 / 3, 10));
        this.passwordField.setText(this.password);
        GridBuilder.fillHorizontally(this.passwordField);
        if (panel == null) {
            PasswordDialog.failNotNull(1);
        }
        return panel;
    }

    @Override
    protected void focusInitialControl() {
        this.passwordField.focus();
    }

    @Override
    protected void createButtons(@NotNull ButtonBar buttons) {
        if (buttons == null) {
            PasswordDialog.failNotNull(2);
        }
        // The only button is of CANCEL kind and is also made the default button.
        this.setDefaultButton(buttons.add(new ButtonAction(this, Messages.getCloseLabel(), -1), ButtonKind.CANCEL));
    }

    /**
     * An n of 1 reports a null return with IllegalStateException and no format argument; any other
     * n reports a null argument with IllegalArgumentException.
     */
    private static void failNotNull(int n) {
        String string = switch (n) {
            default -> "Argument %s for @NotNull parameter must not be null";
            case 1 -> "@NotNull method must not return null";
        };
        Object[] objectArray = new Object[switch (n) {
            default -> 1;
            case 1 -> 0;
        }];
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                break;
            }
        }
        String string2 = String.format(string, objectArray);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 1:
        }
        throw new IllegalStateException(string2);
    }
}
