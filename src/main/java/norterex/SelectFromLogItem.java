/*
 * Menu action that opens a dialog for picking a message from the repository log and attaches a
 * listener for the confirmed choice.
 */
package norterex;

/**
 * Item to select a commit message from the Repository log.
 */
class SelectFromLogItem extends ActionBase {
	final LogChooserContext commit;
	final CommitView owner;

	SelectFromLogItem(CommitView owner, String title, LogChooserContext commit) {
		super(title);
		this.owner = owner;
		this.commit = commit;
	}

	@Override
	protected void run() {
		// Needs owner.root to be non-null; CommitView adds this item only after checking that root
		// is set.
		SelectLogMessageDialog dialog = new SelectLogMessageDialog(owner.root, owner.root.getRepositoryConfig(), commit, owner.uiContext);
		dialog.onConfirm(new SelectFromLogListener(this, dialog));
	}
}
