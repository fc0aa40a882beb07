/*
 * Fetches the repositories of one account off the UI thread and fills the selection dialog's table
 * on the UI thread. An unconfigured account first gets the account editor, and then the password
 * is loaded. Listing is retried until it succeeds or the retry prompt returns false. That prompt
 * reopens the account editor with the last error. A failed password load closes the selection
 * dialog, while a FatalError just ends the task.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists repositories on a remote provider and populates them into a list
 * Executed on non-UI thread and configures the list in a UI thread
 */
final class RepositoryListTask implements Runnable {

	private static final JdkLogger cloneLog = LoggerFactory.getLogger("norterex.clone.hostingprovider");

	final RemoteConfigurable repository;
	final List accounts;
	final CredentialStore selection;
	final RepositorySelectDialog view;
	final BackgroundContext context;
	final DialogParent progress;
	final HostingProvider provider;

	public RepositoryListTask(RemoteConfigurable repository,
							  List accounts, CredentialStore selection,
							  RepositorySelectDialog view, HostingProvider provider,
							  @NotNull BackgroundContext context, @NotNull DialogParent progress) {
		this.repository = repository;
		this.accounts = accounts;
		this.selection = selection;
		this.view = view;
		this.context = context;
		this.progress = progress;
		this.provider = provider;
	}

	@Override
	public void run() {
		String message = null;
		// For an unconfigured account the editor opens with no error message. If the prompt
		// returns false, the task stops.
		if (!repository.isConfigured() && !askRetry(null)) {
			return;
		}

		final SecretValue password = repository.getPassword();

		// When the password cannot be loaded, the selection dialog is cancelled on the UI thread
		// rather than left empty.
		if (!password.load(ConnectionFactory.forParent(progress))) {
			ResourceManager.asyncExec(() -> view.cancelDialog(), view.getShell());
			return;
		}

		RepositoryLister lister = null;

		do {
			// A new lister is created for every attempt.
			lister = provider.createPage(progress);
			try {
				final List list = lister.listRepositories(repository, password.getValue());
				// The list is handed over through asyncExec, because populate asserts that it runs
				// on the UI thread.
				ResourceManager.asyncExec(() -> view.populate(list), view.getShell());
				break;
			} catch (IllegalArgumentException ex) {
				cloneLog.error(ex.getMessage(), ex);
				// An IllegalArgumentException is reported to the user with this fixed hint instead
				// of its own message.
				message = "HTTP authentication problem. Probably the username/password combination is too long?";
			} catch (SSLHandshakeException ex) {
				cloneLog.error(ex.getMessage(), ex);
				Dialogs.showMessage("sgHostingProviderQuerySslFailure", "SSL failure", ex.getMessage(), null, false, progress);
				message = ex.getMessage();
			} catch (IOException | OperationFailedException ex) {
				cloneLog.error(ex.getMessage(), ex);
				message = ex.getMessage();
			} catch (FatalError thr) {
				cloneLog.error(thr.getMessage(), thr);
				break;
			}
		} while (askRetry("Connection to '" + lister.getName() + "' failed: " + message));
	}

	private boolean askRetry(@Nullable String message) {
		RetryPromptDialog dialog = new RetryPromptDialog(this, message);
		return dialog.open();
	}
}
