/*
 * Calls the owner's show-changes callback with the table's single selected row, is enabled only
 * while such a row exists, and rechecks this on each table refresh. The owner's table must exist
 * before construction.
 */
package norterex;

class ShowSelectedChangesAction extends ActionBase {
	final SelectableChangeTable owner;

	ShowSelectedChangesAction(SelectableChangeTable owner, String label) {
		super(label);
		this.owner = owner;
		refreshState();
		owner.table.addRefreshListener((Runnable) () -> {
			refreshState();
		});
	}

	@Override
	protected boolean isActionEnabled() {
		return super.isActionEnabled() && owner.table.getSingleSelection() != null;
	}

	@Override
	protected void runAction() {
		ChangeEntry row = (ChangeEntry) this.owner.table.getSingleSelection();
		if (row == null) {
			return;
		}

		this.owner.onShowChanges.accept(row);
	}
}
