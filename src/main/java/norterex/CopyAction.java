/*
 * Action that copies a fixed text, given at construction, to the clipboard of the details panel's
 * display when it runs.
 */
package norterex;

public class CopyAction extends ActionBase
{
	private final String text;
	final AbstractCommitDetailsPanel owner;

	public CopyAction( AbstractCommitDetailsPanel detailsPanel, String name, String text )
	{
		super();
		this.owner = detailsPanel;
		setName( name );
		this.text = text;
	}

	@Override
	protected void execute()
	{
		Composites.copyToClipboard( this.text, owner.contentComposite.getDisplay() );
	}
}
