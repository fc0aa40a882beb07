/*
 * When executed, copies the password typed in the editor into the secret value and starts its
 * authentication, passing a CompletionCallback that later runs onSuccess.
 */
package norterex;

class AuthenticateTask extends AbstractTask {
	final SecretValue credentials;
	final ClientCertificate callback;
	final Runnable onSuccess;
	final HostingAccountEditor editor;

	AuthenticateTask(HostingAccountEditor editor, SecretValue credentialStore, ClientCertificate callback, Runnable onSuccess) {
		super();
		this.editor = editor;
		this.credentials = credentialStore;
		this.callback = callback;
		this.onSuccess = onSuccess;
	}

	@Override
	public void execute() {
		credentials.setValue(editor.passwordEditor.getValue());
		credentials.authenticate(callback, new CompletionCallback(this));
	}
}
