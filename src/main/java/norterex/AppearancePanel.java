/*
 * createControl builds the Authentication page's controls, and load and save move values between
 * them and a Host. load and save use the buttons and chooser created there, so createControl must
 * run first. The password store decides whether the note about unencrypted storage appears, and
 * save may encrypt the store by asking for a new master password. Clearing credentials acts at
 * once through the registry after a yes/no question, apart from save.
 */
package norterex;

import java.io.IOException;

import com.miratra.norterex.Host;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for authentication: the SSH client, the master password that encrypts the
 * stored passwords, the warning about unencrypted passwords and removing all stored credentials.
 */
final class AppearancePanel implements ConfigurationPage {
    @NotNull
    private final CredentialRegistry credentials;
    @NotNull
    private final HostingContext passwordStore;
    @NotNull
    private final DialogParent parent;
    /**
     * Assigned in createControl and null until then.
     */
    private Button askForMasterPassword;
    private Button warnPlainText;
    private SshClientChooser sshClient;

    AppearancePanel(@NotNull CredentialRegistry credentials, @NotNull HostingContext passwordStore, @NotNull DialogParent parent) {
        this.credentials = credentials;
        this.passwordStore = passwordStore;
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return "Authentication";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final Composite sshGroup = new Composite(composite, SWT.NONE);
        sshClient = new SshClientChooser();
        sshClient.createControl(sshGroup);
        askForMasterPassword = new Button(composite, SWT.CHECK);
        askForMasterPassword.setText("Ask for the master password on startup");
        warnPlainText = new Button(composite, SWT.CHECK);
        warnPlainText.setText("Warn that passwords are stored unencrypted");
        // The note reflects the store's state when the page is built and is not updated after save
        // encrypts it.
        if (passwordStore.isStoredInPlainText()) {
            final Label note = new Label(composite, SWT.WRAP);
            note.setText("Passwords are currently stored without encryption.");
        }
        final Button clear = new Button(composite, SWT.PUSH);
        clear.setText("Clear Stored Credentials");
        clear.addListener(SWT.Selection, event -> {
            final MessageBox box = new MessageBox(composite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText("Clear Stored Credentials");
            box.setMessage("Remove all stored SSH, HTTP and Subversion credentials?");
            // Only an explicit Yes clears; No or closing the box leaves the credentials as they
            // are.
            if (box.open() == SWT.YES) {
                credentials.clearAll();
            }
        });
        return composite;
    }

    void load(@NotNull Host host) {
        askForMasterPassword.setSelection(host.isAskForMasterPassword());
        sshClient.selectBundled(host.getSshSettings().isBuiltInSshEnabled());
        final Boolean warn = host.getWarnPlainTextPasswords();
        // A null setting counts as on, so the warning stays enabled until it is turned off.
        warnPlainText.setSelection(warn == null || warn);
    }

    void save(@NotNull Host host) {
        host.getSshSettings().setBuiltInSshEnabled(sshClient.isBundledSelected());
        // Asking on startup needs a master password: the stored passwords get encrypted with it.
        if (askForMasterPassword.getSelection() && passwordStore instanceof PasswordStore && passwordStore.isStoredInPlainText()) {
            final String masterPassword = MasterPasswordDialog.askNew(parent);
            // Null means no password was given: the checkbox is cleared, so the host stores false
            // below instead of asking on startup with nothing to unlock.
            if (masterPassword == null) {
                askForMasterPassword.setSelection(false);
            } else {
                final PasswordStore store = (PasswordStore) passwordStore;
                store.setMasterPassword(masterPassword);
                try {
                    // Writes the store again with the new master password. An IOException escapes
                    // as an unchecked WrappedException, and the host settings below are then not
                    // written.
                    store.save();
                } catch (IOException e) {
                    throw new WrappedException(e);
                }
            }
        }
        host.setAskForMasterPassword(askForMasterPassword.getSelection());
        host.setWarnPlainTextPasswords(warnPlainText.getSelection());
    }
}
