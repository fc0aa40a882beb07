/*
 * Action that, when run, asks the details panel to compose a mail to the address given at
 * construction.
 */
package norterex;

class SendMailAction extends ActionBase
{
	final AbstractCommitDetailsPanel owner;
	final String address;

	SendMailAction( AbstractCommitDetailsPanel detailsPanel, String text, String mail )
	{
		super( text );
		this.owner = detailsPanel;
		this.address = mail;
	}

	@Override
	protected void execute()
	{
		owner.composeMail( address );
	}
}
