package norterex;

/**
 * Menu action that opens a mail draft to the stored address, using the panel's current title.
 */
class SendMailAction extends ActionBase
{
	final CommitDetailsPanel3 owner;
	final String address;

	SendMailAction( CommitDetailsPanel3 commitDetailsPanel3, String text, String mail )
	{
		super( text );
		this.owner = commitDetailsPanel3;
		this.address = mail;
	}

	@Override
	protected void execute()
	{
		owner.composeMail( address );
	}
}
