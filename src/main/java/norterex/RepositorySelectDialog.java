/*
 * Shows the repositories of one hosting provider account in a filterable table and returns the URL
 * of the single row the user picks. The provider supplies the shown and hidden columns. Window and
 * table state are stored under keys built from the provider name. After the fields are
 * initialized, RepositoryListTask runs on the background context and calls populate or
 * cancelDialog back on the UI thread.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class RepositorySelectDialog extends WizardPage {

	private final List accounts;
	private final CredentialStore selection;
	private final BackgroundContext context;
	private final RemoteConfigurable repository;
	private final HostingProvider provider;
	private final Strings remoteRepos;
	private FileTable table;
	private RepositorySelection chosen;

	public RepositorySelectDialog(@NotNull HostingProvider provider,
								  @NotNull RemoteConfigurable repository,
								  List accounts, CredentialStore selection,
								  @NotNull ConfigManager configManager,
								  @NotNull BackgroundContext context, @NotNull DialogParent owner) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgHostingProviderSelectRepository", owner);
		this.repository = repository;
		this.accounts = accounts;
		this.selection = selection;
		this.context = context;
		this.provider = provider;
		this.remoteRepos = configManager.getStrings();

		setWindowTitle(provider.getLabel(true) + " Projects");
		getOkButton().setText("Select");
		// OK stays disabled until validate passes, that is, until exactly one row is selected.
		getOkButton().setEnabled(false);
		// The window state key is per provider. For example, provider name "x" gives
		// "hostingProvider.x.repository".
		configureState("hostingProvider." + provider.getName() + ".repository", configManager.getState());
	}

	@Override
	protected @NotNull Control createControl(@NotNull Composite parent) {
		table = new FileTable(true, parent);

		final TargetSet targets = provider.getDescriptor();
		// Columns in targets.first are shown, and those in targets.second are added hidden.
		for (TableColumn object : (List<TableColumn>) targets.first) {
			table.showColumn(object);
		}
		for (TableColumn object : (List<TableColumn>) targets.second) {
			table.setColumnVisible(object, false);
		}

		table.enableFilter();
		table.setPreferredSizeByRows(5, 350);
		table.addSelectionListener(this::onSelectionChanged);
		table.setDefaultButton(getOkButton());
		// The table state key extends the window state key with "." and targets.third.
		table.setState(remoteRepos.get("hostingProvider." + provider.getName() + ".repository." + targets.third));
		table.setFilterProvider(new RepositoryLabelProvider(this, false));
		return table.getControl();
	}

	@Override
	protected void initializeFields() {
		super.initializeFields();
		// The listing task is queued with runLater and then executed on the background context, so
		// the network calls stay off the UI thread.
		ResourceManager.runLater(() -> context.execute(new RepositoryListTask(repository, accounts, selection, this, provider, context, getDialogParent())), this);
	}

	@Override
	protected void validate() throws ValidationException {
		super.validate();
		// OK is enabled while the check passes: with exactly one row selected.
		if (table.getSelectionCount() != 1) {
			throw new ValidationException();
		}
	}

	@Override
	protected void okPressed() {
		// chosen is set only here, so getSelectedUrl is valid only after OK. validate has already
		// ensured exactly one row is selected.
		chosen = Assertions.notNull((RepositorySelection) table.getSingleSelection());
		super.okPressed();
	}

	public RemoteUri getSelectedUrl() {
		return chosen.getUrl();
	}

	public void populate(List list) {
		ResourceManager.assertUiThread();
		table.setRows(list);
		table.refresh();
	}

	public void cancelDialog() {
		// RepositoryListTask may call this after the dialog was closed. A disposed dialog is left
		// alone.
		if (isDisposed()) {
			return;
		}
		// -1 is also the option value that RetryPromptDialog passes on to this method.
		close(-1);
	}
}
