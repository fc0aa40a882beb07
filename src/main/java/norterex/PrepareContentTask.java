/*
 * Background task that loads one item's content and then, on the UI thread, fills the details
 * panel's info and body texts. The update is dropped if the panel has moved on to another item; a
 * null or failed load hides the content and clears both texts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PrepareContentTask implements RefListFilter
{
	final AbstractCommitDetailsPanel owner;
	final Object content;

	PrepareContentTask( AbstractCommitDetailsPanel detailsPanel, Object commitInfo )
	{
		this.owner = detailsPanel;
		this.content = commitInfo;
	}

	@Override
	public String getName()
	{
		return "PrepareContent";
	}

	@Override
	public void run( @NotNull ProgressMonitor m ) throws MissingCredentialsException
	{
		// Null content and a false result from loadContent both give null, which leads to the
		// clearing branch below.
		final Object commitOrErrorInfo = this.content != null && owner.loadContent( this.content, m ) ? this.content : null;
		MissingCredentialsException.throwIfCancelled( m );

		ResourceManager.runAsync( () -> {
			// Identity check, so that a result for an older selection never overwrites what the
			// panel now shows.
			if( owner.currentItem != this.content )
			{
				return;
			}

			// Old link handlers are disposed and cleared before the texts are rewritten and new
			// ones installed.
			if( owner.infoLinks != null )
			{
				owner.infoLinks.dispose();
				owner.infoLinks = null;
			}
			if( owner.bodyLinks != null )
			{
				owner.bodyLinks.dispose();
				owner.bodyLinks = null;
			}

			if( commitOrErrorInfo == null )
			{
				owner.contentComposite.setVisible( false );
				owner.setHeaderText( null );
				owner.infoText.setText( "" );
				owner.bodyText.setText( "" );
			}
			else
			{
				owner.showContent( commitOrErrorInfo );

				StyledTextWriter infoWriter = new StyledTextWriter();
				owner.writeHeader( commitOrErrorInfo, infoWriter );
				infoWriter.applyTo( owner.infoText );
				owner.infoLinks = StyledTextLinks.install( owner.infoText, owner );

				StyledTextWriter bodyWriter = new StyledTextWriter();
				owner.writeBody( commitOrErrorInfo, bodyWriter );
				bodyWriter.applyTo( owner.bodyText );
				owner.bodyLinks = StyledTextLinks.install( owner.bodyText, owner );

				owner.contentComposite.setVisible( true );
				owner.contentComposite.requestLayout();
				owner.updateMinSize();
			}
		}, owner.contentComposite );
	}
}
