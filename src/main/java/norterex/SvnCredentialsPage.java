/*
 * Login dialog for an SVN repository. It pre-fills username, password and the store choice from
 * earlier credentials, fills in a default username, and requires a non-empty username. On OK it
 * builds new SvnStoredCredentials for the realm and sets the password secret. The dialog closes
 * right away, or, when the box is ticked, once storing the password is complete. getCredentials
 * then returns the new entry.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class SvnCredentialsPage extends AbstractDialog implements CheckingEditor
{
	private final RepositoryUrl repository;
	@Nullable
	private final String errorMessage;
	private final String realm;
	private final CredentialStore settings;
	private final ClientCertificate clientCertificate;

	private LabeledTextInput usernameField;
	private PasswordField passwordField;
	private AgreementEditor storePasswordCheckBox;

	/**
	 * Replaced by a new entry on each OK; until then it is the entry passed in, possibly null.
	 */
	private SvnStoredCredentials credentials;

	public SvnCredentialsPage(//
			@NotNull final RepositoryUrl repository,
			@Nullable final String errorMessage,
			final String realm,
			@Nullable final SvnStoredCredentials credentials,
			@Nullable final ClientCertificate clientCertificate,
			final CredentialStore settings,
			@NotNull final DialogParent owner)
	{
		super(//
				SWT.DIALOG_TRIM | SWT.RESIZE, //
				"sgSvnRepositoryCredentials", //
				"Login to SVN repository", //
				"Provide the credentials for authenticating to the SVN repository " + repository.toString() + ".", //
				owner);

		this.repository = repository;
		this.errorMessage = errorMessage;
		this.realm = realm;
		this.credentials = credentials;
		this.clientCertificate = clientCertificate;
		this.settings = settings;
		setDialogTitle(SvnTexts.getSvnAuthTitle());
		getOkAction().setLabel("Login");
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull final Composite parent)
	{
		if (errorMessage != null)
		{
			setErrorMessage("Authentication to the SVN repository '" + repository + "' failed with error: " + errorMessage);
		}
		final Composite innerContainer = Widgets.createComposite(parent);

		usernameField = LabeledTextInput.create("Username", innerContainer);
		usernameField.setWidthInChars(15);
		passwordField = new PasswordField("Password", innerContainer);
		passwordField.setWidthInChars(15);
		storePasswordCheckBox = new AgreementEditor("Store password", innerContainer);

		if (credentials != null)
		{
			fillFromCredentials(credentials);
		}
		// This runs after pre-filling, so a stored username takes precedence over the default.
		if (usernameField.getTextOrNull() == null)
		{
			usernameField.setText(Settings.USER_NAME);
		}

		// Only the username has a checker; the password may be empty.
		getEditorRegistry().registerCheckingEditor(usernameField, this);

		usernameField.addModifyListener(modifyListener);
		passwordField.addModifyListener(modifyListener);
		storePasswordCheckBox.addModifyListener(modifyListener);

		final GridBuilder gridBuilder = GridBuilder.create(innerContainer);
		gridBuilder.addColumn();
		gridBuilder.addColumnGap();
		gridBuilder.addGrowingColumn();

		gridBuilder.addRow();
		gridBuilder.addRowGap();

		gridBuilder.addRow();
		gridBuilder.addRowGap();

		gridBuilder.addRow();

		gridBuilder.add(usernameField, 0, 0);
		gridBuilder.add(passwordField, 2, 0);
		gridBuilder.add(storePasswordCheckBox, 4, 2);
		return innerContainer;
	}

	@Override
	public void checkEditor(@NotNull final Editor editor) throws ValidationException
	{
		if (editor == usernameField)
		{
			if (usernameField.getTextOrNull() == null)
			{
				throw new ValidationException();
			}
		}
	}

	@Override
	protected void onCancel()
	{
		// Focus goes to the username when it is empty, otherwise to the password.
		if (usernameField.getTextOrNull() == null)
		{
			usernameField.setFocus();
		}
		else
		{
			passwordField.setFocus();
		}
	}

	@Override
	protected void onOk()
	{
		final String usernameText = usernameField.getText();
		final String passwordText = passwordField.getText();

		// A fresh entry is created for the realm every time, so the credentials passed in are
		// never modified.
		credentials = SvnStoredCredentials.createWithRealm(settings, realm);
		credentials.setUsername(usernameText);

		final SecretValue secretValue = credentials.getPassword();
		// The password goes into the secret even when it isn't stored; SvnStoredCredentials then
		// leaves it out of its written settings.
		secretValue.setValue(passwordText);

		if (!storePasswordCheckBox.isSelected())
		{
			super.onOk();
			return;
		}

		// Closing is deferred until storing finishes; ReleaseTask receives this page.
		secretValue.store(clientCertificate, new ReleaseTask(this));
	}

	/**
	 * Closes the page once the password was stored.
	 */
	void releaseKey()
	{
		// The explicit super call reaches AbstractDialog's onOk and skips this class's override,
		// which would rebuild the credentials and store the password again.
		super.onOk();
	}

	@NotNull
	public SvnStoredCredentials getCredentials()
	{
		return credentials;
	}

	private void fillFromCredentials(@NotNull final SvnStoredCredentials credentials)
	{
		usernameField.setText(credentials.getUsername());
		final SecretValue secretValue = credentials.getPassword();
		passwordField.setText(secretValue.getValue());
		// The store box shows whether the password is already stored.
		storePasswordCheckBox.setSelected(secretValue.isStored());
	}
}
