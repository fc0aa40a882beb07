/*
 * Task run after the user confirms going on without Git: it clears the setup's executable, passing
 * along the page's relaxed version check flag, and continues the wizard.
 */
package norterex;

import java.nio.file.Path;

class GitProceedAction extends Task
{
	final boolean verified;
	final Runnable onSuccess;
	final GitExecutableSetupPage outerPage;

	GitProceedAction(final GitExecutableSetupPage outerPage, final boolean verified, final Runnable onSuccess)
	{
		super();
		this.outerPage = outerPage;
		this.verified = verified;
		this.onSuccess = onSuccess;
	}

	@Override
	protected void run()
	{
		((GitSetup) outerPage.getModel()).setExecutable((Path) null, verified);
		onSuccess.run();
	}
}
