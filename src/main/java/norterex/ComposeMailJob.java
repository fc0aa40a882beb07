/*
 * Mail job that sends to the fixed address it was given and takes its title from the owning
 * panel's current title each time it is asked.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ComposeMailJob extends MailJob
{
	final String address;
	final AbstractCommitDetailsPanel owner;

	ComposeMailJob( AbstractCommitDetailsPanel owner, BackgroundContext repositoryController, String address )
	{
		super( repositoryController );
		this.owner = owner;
		this.address = address;
	}

	@Override
	protected String getAddress()
	{
		return address;
	}

	@Override
	@Nullable
	protected String getTitle()
	{
		return owner.currentTitle;
	}
}
