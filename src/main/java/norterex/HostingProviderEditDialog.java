/*
 * Edits one hosting provider account in place, with a Name field above the provider's own editor
 * panel. On open it snapshots every non-static, non-final field of the account, plus the current
 * text of any SecretValue in those fields. Cancel and each OK attempt roll the account back to
 * that snapshot. OK first saves the edits into a throwaway configuration to validate them, then
 * writes them into the real account and authenticates. It then runs a connectivity check in the
 * background. The dialog closes only from that check's callback.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class HostingProviderEditDialog extends AbstractDialog implements CheckingEditor {

	private final RemoteConfigurable repository;
	private final List accounts;
	private final CredentialStore selection;
	private final String initialName;
	private final BackgroundContext context;
	private final HostingProvider provider;
	private LabeledTextInput nameField;
	private RemoteEditor editor;
	/** The account's fields and the values of its secrets as they were when the dialog opened. */
	private final Map<Field, Object> savedFields = new HashMap<>();
	/**
	 * Secrets are keyed by object identity, so two distinct SecretValue objects that compare equal
	 * still keep their own saved text.
	 */
	private final Map<SecretValue, String> savedSecrets = new IdentityHashMap<>();

	public HostingProviderEditDialog(@NotNull HostingProvider provider, @NotNull RemoteConfigurable repository,
									 List accounts, CredentialStore selection,
									 @Nullable String initialName,
									 @NotNull BackgroundContext context, @NotNull DialogParent parent) {
		// The provider's label is built into both the heading and the prompt text.
		super(SWT.SHEET | SWT.DIALOG_TRIM, "sgHostingProviderEdit",
				"Configure " + provider.getLabel(true) + " account",
				"Please specify your credentials to connect to " + provider.getLabel(true) + '.',
				parent);

		this.provider = provider;
		this.repository = repository;
		this.accounts = accounts;
		this.selection = selection;
		this.initialName = initialName;
		this.context = context;
		setWindowTitle(provider.getLabel(true));
		try {
			// The walk climbs the class chain up to, but not including, Object, so fields declared
			// in superclasses are saved as well.
			for (Class<?> type = repository.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					// Static and final fields are neither saved nor restored.
					if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
						field.setAccessible(true);
						// The saved value is the field's reference, not a copy. An object changed
						// in place is therefore rolled back only when it is a SecretValue, through
						// savedSecrets.
						Object value = field.get(repository);
						savedFields.put(field, value);
						if (value instanceof SecretValue) {
							savedSecrets.put((SecretValue) value, ((SecretValue) value).getValue());
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			// A reflection failure becomes an unchecked IllegalStateException, so no dialog is
			// built on a partial snapshot.
			throw new IllegalStateException(e);
		}
	}

	/** Puts the account back as it was when the dialog opened, also its settings node. */
	private void restoreAccount() {
		try {
			for (Map.Entry<Field, Object> entry : savedFields.entrySet()) {
				// Each field is set independently, so the iteration order of the HashMap does not
				// matter.
				entry.getKey().set(repository, entry.getValue());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Secrets are reset after the fields, so a SecretValue put back into a field also gets
		// back its original text.
		savedSecrets.forEach(SecretValue::setValue);
		// The account must be an AbstractRemote, or this cast throws. Its settings node, when
		// present, is rewritten from the restored fields.
		AbstractRemote account = (AbstractRemote) repository;
		if (account.config != null) {
			account.writeSettings(account.config);
		}
	}

	@Override
	protected @NotNull Control createControl(@NotNull Composite parent) {
		Composite panel = Widgets.createComposite(parent);
		nameField = new LabeledTextInput("Name", false, panel);
		LabelGroup layoutData = new LabelGroup();
		// The provider builds the editor panel and shares the dialog's account list and credential
		// store with it.
		editor = provider.createPanel(false, selection, accounts, context, getDialogParent());
		Control control = editor.createControl(layoutData, panel);

		EditorRegistry editorRegistry = getEditorRegistry();
		// The dialog checks the name field itself through checkEditor. The provider editor
		// registers its own checkers next.
		editorRegistry.registerCheckingEditor(nameField, this);
		editor.registerCheckers(editorRegistry);

		editor.addModifyListener(modifyListener);

		GridBuilder grid = GridBuilder.create(panel);
		grid.setLayoutData(0, layoutData);
		grid.addLabelRow();
		grid.addRow();
		grid.add(nameField, grid.addColumn(), 0);
		grid.addGap();
		grid.addSpanning(control, grid.addFillColumn(), 0, 1, 3);

		return panel;
	}

	@Override
	protected void initializeFields() {
		super.initializeFields();

		nameField.setText(repository.getName());
		editor.populate(repository);

		// initialName is shown as an error message, not as a name. RetryPromptDialog passes the
		// failure text of the last connection attempt here.
		if (initialName != null) {
			setErrorMessage(initialName);
		}
	}

	@Override
	protected void okPressed() {
		RemoteConfigurable testAccount;
		// Each OK starts from the account as it was, not from the edits of a refused OK.
		restoreAccount();
		try {
			// Saving into a throwaway configuration first means a ValidationException from
			// editor.save leaves the real account untouched.
			testAccount = provider.createConfiguration(selection);
			editor.save(testAccount);
			HostingProviderDialog.validateUnique(accounts, provider, repository);
			// From here the edited account itself is changed; Cancel puts it back as it was.
			repository.setName(nameField.getText());
			editor.save(repository);
		} catch (ValidationException e) {
			// On a validation error the dialog stays open. Values already written into the account
			// are rolled back by the next OK or by Cancel.
			ErrorDialogs.show(e, getDialogParent());
			return;
		}

		final ConnectionFactory connectionFactory = ConnectionFactory.forParent(getDialogParent());
		// The connectivity check is started from the callback given to authenticate, so it runs
		// after authentication.
		editor.authenticate(repository, connectionFactory, () -> {
			DialogParent parent = getDialogParent();
			JobRunner.run(
					new ConnectionCheckTask(provider, repository,
							(original, view) -> {
								// The base okPressed, which closes the dialog, is reached only
								// from this callback and only after checkUnique returns true.
								if (!HostingProviderDialog.checkUnique(accounts, view, original, parent))
									return;

								HostingProviderEditDialog.super.okPressed();
							},
							parent),
					context,
					"Checking connectivity",
					false, true, parent);
		});
	}

	@Override
	protected void cancelPressed() {
		// Edits written into the account by earlier OK attempts are undone before the dialog
		// closes.
		restoreAccount();
		super.cancelPressed();
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		// Only the name field is checked here. Checks for other editors are registered by the
		// provider editor.
		if (editor == nameField) {
			try {
				HostingProviderDialog.validateName(nameField, accounts, repository);
			} catch (ValidationError e) {
				// The ValidationError is rethrown as the ValidationException this method declares,
				// keeping its message.
				throw new ValidationException(e.getMessage());
			}
		}
	}
}
