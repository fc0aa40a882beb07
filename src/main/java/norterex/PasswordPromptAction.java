/*
 * Action that, when run, reads the secret's current value and opens a PasswordDialog for the
 * credential's location, ignoring the dialog's result.
 */
package norterex;

class PasswordPromptAction extends UiAction {
    final SecretValue secret;
    final CredentialEntry credential;
    final CredentialsView owner;

    PasswordPromptAction(CredentialsView owner, SecretValue secret, CredentialEntry credential) {
        super();
        this.owner = owner;
        this.secret = secret;
        this.credential = credential;
    }

    @Override
    public void run() {
        // Read at run time, so the dialog shows the value as it is when the action fires.
        String password = this.secret.getValue();
        new PasswordDialog(this.credential.getLocation(), password, this.owner.context.dialogParent).open(DialogResultHandler.NONE);
    }
}
