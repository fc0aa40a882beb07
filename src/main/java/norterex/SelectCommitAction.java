/*
 * Action that, when run, asks the details panel to select the commit whose id was given at
 * construction.
 */
package norterex;

class SelectCommitAction extends ActionBase
{
	final AbstractCommitDetailsPanel owner;
	final String commitId;

	SelectCommitAction( AbstractCommitDetailsPanel owner, String name, String commitId )
	{
		super( name );
		this.owner = owner;
		this.commitId = commitId;
	}

	@Override
	protected void execute()
	{
		owner.selectCommit( commitId );
	}
}
