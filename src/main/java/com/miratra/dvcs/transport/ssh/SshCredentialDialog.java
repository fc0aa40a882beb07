/*
 * Builds the SSH login form: a user name, an optional private key file, one secret field and a
 * store check box. It is prefilled from an earlier credential, or from just a user name. Only the
 * user and key fields are checked: the user name must be present, and a given key file must exist.
 * OK builds a fresh SshCredential and sets the secret on it. If storing is requested, the dialog
 * closes only after the store task reports success.
 */
package com.miratra.dvcs.transport.ssh;

import java.nio.file.Files;
import java.nio.file.Path;

import norterex.AbstractDialog;
import norterex.AbstractTask;
import norterex.AgreementEditor;
import norterex.Assertions;
import norterex.CheckingEditor;
import norterex.ClientCertificate;
import norterex.CredentialRegistry;
import norterex.CredentialStore;
import norterex.DialogParent;
import norterex.Editor;
import norterex.EditorRegistry;
import norterex.FileChoosers;
import norterex.FileDialogSettings;
import norterex.FileExtensionFilter;
import norterex.FileField;
import norterex.GridBuilder;
import norterex.LabeledTextInput;
import norterex.PasswordField;
import norterex.SecretValue;
import norterex.ValidationException;
import norterex.Widgets;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

/**
 * Dialog asking for the SSH login to a host: user name and either a private key with its
 * passphrase or a password; after OK, getCredential holds the entered values.
 */
public final class SshCredentialDialog extends AbstractDialog implements CheckingEditor {

    private final String host;
    @Nullable
    private final String userName;
    @Nullable
    private final String errorMessage;
    /**
     * Only read to prefill the fields; onOk never changes it.
     */
    @Nullable
    private final SshCredential existing;
    /**
     * Handed to SecretValue.store when the secret is stored.
     */
    @Nullable
    private final ClientCertificate clientCertificate;
    private final CredentialRegistry registry;
    private final CredentialStore store;

    private LabeledTextInput userField;
    private FileField keyField;
    private PasswordField passwordField;
    private AgreementEditor storePasswordCheckBox;

    /**
     * Set by onOk, so it is null until the user confirms.
     */
    private SshCredential credential;

    public SshCredentialDialog(@NotNull String host, @Nullable String userName, @Nullable String errorMessage,
                               @Nullable SshCredential existing, @Nullable ClientCertificate clientCertificate,
                               @NotNull CredentialRegistry registry, @NotNull CredentialStore store,
                               @NotNull DialogParent owner) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "sgSvnSshCredentials", "SSH Login",
              "Provide the SSH credentials for authenticating to '" + host + "'.", owner);
        this.host = host;
        this.userName = userName;
        this.errorMessage = errorMessage;
        this.existing = existing;
        this.clientCertificate = clientCertificate;
        this.registry = registry;
        this.store = store;
        getOkAction().setLabel("Login");
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        // The failure of the previous attempt is shown in the dialog's message area, not as a
        // field error.
        if (errorMessage != null) {
            setErrorMessage("Authentication to '" + host + "' failed with error: " + errorMessage);
        }
        final Composite innerContainer = Widgets.createComposite(parent);

        userField = LabeledTextInput.create("Username", innerContainer);
        userField.setWidthInChars(15);
        keyField = FileField.create("Private key",
                FileChoosers.create(new FileExtensionFilter("All Files", "*"),
                        new FileDialogSettings("Select Private Key"),
                        "Select Private Key"),
                getDialogParent(),
                innerContainer);
        passwordField = new PasswordField("Password/Passphrase", innerContainer);
        passwordField.setWidthInChars(15);
        storePasswordCheckBox = new AgreementEditor("Store password/passphrase", innerContainer);

        // An existing credential wins over a bare user name, because it also restores the key, the
        // secret and the store choice.
        if (existing != null) {
            fillFrom(existing);
        } else if (userName != null) {
            userField.setText(userName);
        }

        // The password field is not registered, so an empty password or passphrase is allowed.
        final EditorRegistry editorRegistry = getEditorRegistry();
        editorRegistry.registerCheckingEditor(userField, this);
        editorRegistry.registerCheckingEditor(keyField.getEditor(), this);

        userField.addModifyListener(modifyListener);
        keyField.addModifyListener(modifyListener);
        passwordField.addModifyListener(modifyListener);
        storePasswordCheckBox.addModifyListener(modifyListener);

        final GridBuilder gridBuilder = GridBuilder.create(innerContainer);
        gridBuilder.addColumn();
        gridBuilder.addColumnGap();
        gridBuilder.addGrowingColumn();
        gridBuilder.addColumnGap();
        gridBuilder.addColumn();

        // Grid indices count the gaps too: rows 0, 2, 4 and 6 hold the content, and columns 0, 2
        // and 4 are the two fixed columns around the growing one.
        gridBuilder.addRow();
        gridBuilder.addRowGap();
        gridBuilder.addRow();
        gridBuilder.addRowGap();
        gridBuilder.addRow();
        gridBuilder.addRowGap();
        gridBuilder.addRow();

        gridBuilder.addSpanned(userField, 0, 0, 1, 3);
        gridBuilder.add(keyField.getEditor(), 2, 0);
        gridBuilder.add(keyField.getBrowseButton(), 2, 4);
        gridBuilder.addSpanned(passwordField, 4, 0, 1, 3);
        gridBuilder.addSpanned(storePasswordCheckBox, 6, 2, 1, 3);
        return innerContainer;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == userField) {
            if (userField.getTextOrNull() == null) {
                throw new ValidationException();
            }
        } else if (editor == keyField.getEditor()) {
            // No key file means password login; a given key file must exist.
            final Path keyFile = keyField.getPath();
            if (keyFile != null && !Files.isRegularFile(keyFile)) {
                throw new ValidationException();
            }
        }
    }

    @Override
    protected void setInitialFocus() {
        // A prefilled user name moves the focus straight to the secret.
        if (userField.getTextOrNull() == null) {
            userField.setFocus();
        } else {
            passwordField.setFocus();
        }
    }

    @Override
    protected void onOk() {
        final String user = Assertions.assertNotNull(userField.getTextOrNull());
        final Path keyFile = keyField.getPath();
        // A new credential is built even when one was passed in, so the caller decides what to do
        // with the old one.
        credential = new SshCredential(store, user, host, keyFile);
        // The key passphrase is kept per key file, the password per credential.
        final SecretValue secretValue = keyFile != null ? registry.getKeyPassword(keyFile) : credential.getPassword();
        // Set even when it is not stored, so the current login can use it.
        secretValue.setValue(passwordField.getTextOrNull());

        // When not stored, the secret is only set in memory and the dialog closes at once.
        if (!storePasswordCheckBox.isSelected()) {
            super.onOk();
            return;
        }

        // The dialog closes only once storing succeeded.
        secretValue.store(clientCertificate, new AbstractTask() {
            @Override
            public void onSuccess() {
                SshCredentialDialog.super.onOk();
            }
        });
    }

    /**
     * The entered credential; only valid after OK.
     */
    @NotNull
    public SshCredential getCredential() {
        return credential;
    }

    /**
     * The check box shows whether the secret was stored before, so pressing OK again keeps that
     * choice.
     */
    private void fillFrom(@NotNull SshCredential credential) {
        userField.setText(credential.getUserName());
        final Path keyFile = credential.getKeyFile();
        final SecretValue secretValue;
        if (keyFile != null) {
            keyField.setPath(keyFile);
            secretValue = registry.getKeyPassword(keyFile);
        } else {
            secretValue = credential.getPassword();
        }
        passwordField.setText(secretValue.getValue());
        storePasswordCheckBox.setSelected(secretValue.isStored());
    }
}
