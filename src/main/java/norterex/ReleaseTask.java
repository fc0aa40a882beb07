/*
 * Background task that calls releaseKey on its SvnCredentialsPage.
 */
package norterex;

class ReleaseTask extends AbstractTask
{
	final SvnCredentialsPage owner;

	ReleaseTask(final SvnCredentialsPage owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.releaseKey();
	}
}
