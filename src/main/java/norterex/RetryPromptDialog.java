/*
 * Retry prompt for RepositoryListTask: it opens the account edit dialog with the last error as its
 * message. Option -1 also cancels the repository selection dialog, after the base handling runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RetryPromptDialog extends AuthTask {

	final String message;
	final RepositoryListTask owner;

	RetryPromptDialog(RepositoryListTask owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@NotNull
	@Override
	protected Dialog createDialog() {
		return new HostingProviderEditDialog(owner.provider, owner.repository, owner.accounts, owner.selection, message, owner.context, owner.progress);
	}

	@Override
	public void handleOption(int option) {
		super.handleOption(option);
		if (option == -1) {
			owner.view.cancelDialog();
		}
	}
}
