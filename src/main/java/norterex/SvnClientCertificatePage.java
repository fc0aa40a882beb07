/*
 * Dialog that asks for a PKCS#12 client certificate and its passphrase for an SVN realm. When
 * opened, it pre-fills both from the realm settings and the credential registry, and the
 * certificate field must name an existing file. On OK the certificate is test-loaded with SVNKit's
 * HTTPSSLKeyManager. Only if that succeeds is a new Realm built and the passphrase put into the
 * registry's secret. The dialog then closes at once or, when the passphrase is to be kept, after
 * it was stored. getCertificateSettings hands the resulting realm to the caller.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.HTTPSSLKeyManager;
import org.eclipse.swt.SWT;

final class SvnClientCertificatePage extends AbstractDialog implements CheckingEditor
{
	private final ClientCertificate clientCertificate;
	private final DialogParent owner;
	private final String repositoryUrl;
	@Nullable
	private final String errorMessage;
	private final String realmName;
	private final CredentialRegistry certificateStore;

	private FileField certificateField;
	private PasswordField passphraseField;
	private AgreementEditor storePassphraseCheckBox;

	/**
	 * Not final: it holds the realm given by the caller until a successful OK replaces it with a
	 * new one.
	 */
	private Realm certificateSettings;

	public SvnClientCertificatePage(
			@NotNull final String repositoryUrl,
			@Nullable final String errorMessage,
			final String realmName,
			@Nullable final Realm certificateSettings,
			@Nullable final ClientCertificate clientCertificate,
			@NotNull final CredentialRegistry certificateStore,
			@NotNull final DialogParent owner)
	{
		super(//
				SWT.DIALOG_TRIM | SWT.RESIZE, //
				"sgSvnClientCertificate", //
				"Client Certificate", //
				"Provide the client certificate for authentication to the SVN repository '" + repositoryUrl + "'.", //
				owner);
		this.repositoryUrl = repositoryUrl;
		this.errorMessage = errorMessage;
		this.realmName = realmName;
		this.certificateSettings = certificateSettings;
		this.certificateStore = certificateStore;
		this.clientCertificate = clientCertificate;
		this.owner = owner;
		setDialogTitle(SvnTexts.getSvnAuthTitle());
		getOkAction().setLabel("Login");
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull final Composite parent)
	{
		// The error from a previous attempt is shown above the fields.
		if (errorMessage != null)
		{
			setErrorMessage("Authentication to the SVN repository '" + repositoryUrl + "' failed with error: " + errorMessage);
		}
		final Composite innerContainer = Widgets.createComposite(parent);

		certificateField = FileField.create("Certificate", //
				FileChoosers.create(new FileExtensionFilter("Certificate Files", "*.p12"), //
						new FileDialogSettings("Select Client Certificate"), //
						"Select Client Certificate"), //
				getParentShell(), //
				innerContainer);
		passphraseField = new PasswordField("Passphrase", innerContainer);
		storePassphraseCheckBox = new AgreementEditor("Store passphrase", innerContainer);

		final EditorRegistry editorRegistry = getEditorRegistry();
		// Only the certificate editor and the passphrase have a checker. The inherited
		// modifyListener is attached to all three controls, including the checkbox.
		editorRegistry.registerCheckingEditor(certificateField.getEditor(), this);
		editorRegistry.registerCheckingEditor(passphraseField, this);

		certificateField.addModifyListener(modifyListener);
		passphraseField.addModifyListener(modifyListener);
		storePassphraseCheckBox.addModifyListener(modifyListener);

		// Gap columns and rows count as indices, so content sits at indices 0, 2 and 4; only
		// column 2 grows with the dialog.
		final GridBuilder gridBuilder = GridBuilder.create(innerContainer);
		gridBuilder.addColumn();
		gridBuilder.addColumnGap();
		gridBuilder.addGrowingColumn();
		gridBuilder.addColumnGap();

		gridBuilder.addColumn();
		gridBuilder.addRow();
		gridBuilder.addRowGap();

		gridBuilder.addRow();
		gridBuilder.addRowGap();

		gridBuilder.addRow();

		gridBuilder.add(certificateField.getEditor(), 0, 0);
		gridBuilder.add(certificateField.getBrowseButton(), 0, 4);

		gridBuilder.addSpanned(passphraseField, 2, 0, 1, 3);

		gridBuilder.addSpanned(storePassphraseCheckBox, 4, 2, 1, 3);
		return innerContainer;
	}

	@Override
	protected void onOpen(@NotNull final Shell parent)
	{
		super.onOpen(parent);
		// Without realm settings or a key file, the fields stay empty.
		if (certificateSettings == null)
		{
			return;
		}
		final Path key = certificateSettings.getKeyFile();
		if (key == null)
		{
			return;
		}
		certificateField.setPath(key);
		// The passphrase and the checkbox come from the registry's secret for that key file, so
		// the box is ticked only when a passphrase is already stored.
		final SecretValue store = certificateStore.getKeyPassword(key);
		PasswordMethods.fill(passphraseField, store);
		storePassphraseCheckBox.setSelected(store.isStored());
	}

	@Override
	public void checkEditor(@NotNull final Editor editor) throws ValidationException
	{
		// Only the certificate path is validated: it must be set and name a regular file. The
		// passphrase is accepted as anything, including empty.
		if (editor == certificateField.getEditor())
		{
			final Path keyFile = certificateField.getPath();
			if (keyFile == null)
			{
				throw new ValidationException();
			}
			if (!Files.isRegularFile(keyFile))
			{
				throw new ValidationException();
			}
		}
		else if (editor == passphraseField)
		{
			// Always ok
		}
	}

	@Override
	protected void onCancel()
	{
		// Focus goes to the certificate field when it is empty, otherwise to the passphrase.
		if (certificateField.isEmpty())
		{
			certificateField.setFocus();
		}
		else
		{
			passphraseField.setFocus();
		}
	}

	@Override
	protected void onOk()
	{
		// The certificate checker already rejects an empty path, so a path is expected here. The
		// file check is repeated because the file may have changed since it was validated.
		final Path keyFile = Assertions.assertNotNull(certificateField.getPath());
		if (!Files.isRegularFile(keyFile))
		{
			setErrorMessage("The specified certificate is no file.");
			return;
		}
		final String passphrase = passphraseField.getTextOrNull();
		try
		{
			// Loading the certificate with the passphrase tests both before anything is saved. Any
			// SVNException is treated as a wrong passphrase and keeps the dialog open, with focus
			// on the passphrase.
			HTTPSSLKeyManager.loadClientCertificate(keyFile.toFile(), passphrase);
		}
		catch (final SVNException e)
		{
			// Wrong passphrase
			passphraseField.setFocus();
			Dialogs.showError("sgSvnClientCertificatePasswordDoesNotMatch",
					getTitle(), "Certificate password does not match.", //
					"Please enter the correct password to decrypt the certificate.",
					false, owner);
			return;
		}
		// A new Realm for realmName replaces the one passed in; only the chosen key file is set on
		// it.
		certificateSettings = Realm.create(realmName);
		certificateSettings.setKeyFile(keyFile);
		final SecretValue secretValue = certificateStore.getKeyPassword(keyFile);
		// The passphrase is set on the secret even when it will not be stored.
		secretValue.setValue(passphrase);

		if (!storePassphraseCheckBox.isSelected())
		{
			super.onOk();
			return;
		}

		// Closing waits until the store succeeds. onSuccess calls
		// SvnClientCertificatePage.super.onOk because a plain onOk() there would reach this
		// override again.
		secretValue.store(clientCertificate, new AbstractTask()
		{
			@Override
			public void onSuccess()
			{
				SvnClientCertificatePage.super.onOk();
			}
		});
	}

	@NotNull
	public Realm getCertificateSettings()
	{
		// Holds the realm passed in until an OK succeeds, so it can still be null if none was
		// passed.
		return certificateSettings;
	}
}
