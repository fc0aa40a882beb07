/*
 * Preferences page that lists hosting provider accounts in a table with Name and Account columns.
 * createControl must run before setAccounts, because setAccounts fills the model's list and hooks
 * a listener that records changes and refreshes the table. Adding goes through a provider picker
 * and ProviderSelectTask, and editing goes through HostingProviderEditDialog. Both need the
 * account store set by setAccounts. applyAccounts saves the list and reports whether anything
 * changed.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProvidersPage implements ConfigurationPage, AccountActions<RemoteConfigurable> {

	private final int style;
	private final BackgroundContext context;
	private final DialogParent listener;
	private TableModel model;
	private TableViewer tableViewer;
	private HostingProviders accountStore;
	/** Whether an account was added, edited or removed since setAccounts. */
	private boolean accountsChanged;

	public HostingProvidersPage(int style, @NotNull BackgroundContext context, @NotNull DialogParent listener) {
		this.style = style;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public String getTitle() {
		return "Hosting Providers";
	}

	@Override
	public ConfigurableList getModel() {
		// createControl sets the model's items to a ConfigurableList, so this cast holds once the
		// control exists.
		return (ConfigurableList) model.getItems();
	}

	@Override
	public void selectProvider(TaskContext taskContext, @Nullable RemoteConfigurable configurable, Consumer consumer) {
		ConfigurableList list = (ConfigurableList) model.getItems();
		// The picker gets the live list. ProviderSelectTask appends the chosen account to it when
		// the picker finishes.
		final ProviderPicker picker = new ProviderPicker(list, accountStore.getProviderSettings(), context, listener);
		picker.open(new ProviderSelectTask(this, picker, list));
	}

	@Override
	public void editAccount(RemoteConfigurable configurable, TaskContext taskContext, Runnable runnable) {
		// The provider is looked up by the account's id. The dialog edits this account object
		// itself, and it is handed the current list for its uniqueness checks.
		HostingProvider provider = HostingProviders.findProvider(configurable.getProviderId());

		final HostingProviderEditDialog dialog = new HostingProviderEditDialog(provider, configurable, getModel(),
						accountStore.getProviderSettings(), null, context, listener);

		dialog.open(new AccountTableRefreshTask(this));
	}

	@Override
	public @NotNull Control createControl(@NotNull Composite parent) {
		Composite panel = Widgets.createComposite(parent);
		FileTable fileTable = createTable(panel);
		fileTable.setPreferredSize(new Point(180, 120));
		fileTable.setSortColumns(new Column[]{new Column("Name", false)});
		Control control = fileTable.getControl();

		this.model = new TableModel(fileTable);
		model.setItems(new ConfigurableList());
		this.tableViewer = new TableViewer(model, this);
		Control viewerControl = tableViewer.createControl(Collections.emptyList(), panel);

		GridBuilder grid = GridBuilder.create(panel);
		grid.addRow();
		grid.addRowGap();
		grid.addFillRow();
		grid.addFillColumn();
		grid.addColumnGap();
		grid.addColumn();

		Control label = FieldFactory.createWrappingLabel(
						"You may configure hosting provider accounts to simplify accessing your hosted repositories" +
										" or to enable the GitHub pull request and comment features.",
						ResourceManager.getInstance().getDefaultColor(), style / 10, panel);

		grid.addSpanning(label, 0, 0, 1, 3);
		grid.add(control, 2, 0);
		grid.add(viewerControl, 2, 2);

		return panel;
	}

	@Override
	public void setFocusGroup(@NotNull TabOrderGroup group) {
		tableViewer.attach(group);
	}

	/** Returns whether the accounts changed, so the windows read their hosting providers again. */
	public boolean applyAccounts(HostingProviders accountFile) {
		// The whole current list is saved on every call, even when nothing changed. Only the
		// return value tells the caller whether anything changed.
		accountFile.saveAccounts(model.getItems());
		return accountsChanged;
	}

	public void setAccounts(HostingProviders accountFile) {
		this.accountStore = accountFile;
		CollectionUtils.setAll(model.getItems(), accountFile.getAccounts());
		// The table shows the rows again, also when an account was edited in place.
		((ConfigurableList) model.getItems()).addChangeListener(() -> {
			accountsChanged = true;
			model.getTable().refresh();
		});
	}

	private FileTable createTable(Composite parent) {
		FileTable fileTable = new FileTable(true, parent);
		// The Name column shows each account's name, and the Account column shows the text from
		// ProviderLabelProvider.
		fileTable.showColumn(new AccountLabelProvider(this, "Name"));
		fileTable.showColumn(new ProviderLabelProvider(this, "Account"));
		return fileTable;
	}
}
