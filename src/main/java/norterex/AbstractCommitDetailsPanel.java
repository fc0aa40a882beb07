package norterex;

import java.util.Date;

import com.miratra.common.gui.theme.ThemeStyles;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitDetailsPanel implements ContextRegistry
{
	private static final String COMMIT_PREFIX = "norterex://selectCommit?";
	private static final String COPY_PREFIX = "norterex://copyCommit?";
	private static final String MAILTO_PREFIX = "norterex://mailto?";

	private final IconProvider context;
	private final BackgroundContext session;
	private final BackgroundTaskQueue taskQueue;
	private final DateFormatProvider dateFormats;
	protected final DialogParent settings;

	Composite contentComposite;
	private ScrolledComposite scrollComposite;
	private ClickableIconLabel headerView;
	StyledText infoText;
	StyledText bodyText;
	StyledTextLinks infoLinks;
	StyledTextLinks bodyLinks;
	/**
	 * The item last passed to setContent, compared by identity so that setting the same object
	 * again does nothing unless forced.
	 */
	Object currentItem;

	/**
	 * The result of formatTitle for currentItem, null when there is no item.
	 */
	String currentTitle;

	protected abstract boolean loadContent( Object content, ProgressMonitor monitor );

	protected abstract void showContent( Object content );

	protected abstract void writeHeader( Object content, CellWriter writer );

	protected abstract void writeBody( Object content, CellWriter writer );

	@Nullable
	protected abstract String formatTitle( @NotNull Object content );

	protected abstract void selectCommit( @NotNull String commitId );

	@Nullable
	protected static String extractCommitId( String url )
	{
		// The url must not be null, since startsWith is called on it.
		if( url.startsWith( COMMIT_PREFIX ) )
		{
			return url.substring( COMMIT_PREFIX.length() );
		}
		else
		{
			return null;
		}
	}

	@Nullable
	private static String extractCopyId( String url )
	{
		if( url.startsWith( COPY_PREFIX ) )
		{
			return url.substring( COPY_PREFIX.length() );
		}
		else
		{
			return null;
		}
	}

	@Nullable
	private static String extractMailAddress( String url )
	{
		return url.startsWith( MAILTO_PREFIX ) ? url.substring( MAILTO_PREFIX.length() ) : null;
	}

	protected AbstractCommitDetailsPanel( @NotNull IconProvider context, @NotNull BackgroundContext session,
								   @NotNull DateFormatProvider dateFormats, @NotNull DialogParent settings )
	{
		this.context = context;
		this.session = session;
		// Each panel has its own queue built on the shared session.
		taskQueue = new BackgroundTaskQueue( session );
		this.dateFormats = dateFormats;
		this.settings = settings;
	}

	/**
	 * Checks mail links, then copy links, then select-commit links; anything else is opened
	 * in the browser.
	 */
	@Override
	public void set( @NotNull String link, Object payload )
	{
		String mailAddress = extractMailAddress( link );
		if( mailAddress != null )
		{
			composeMail( mailAddress );
			return;
		}

		String copyId = extractCopyId( link );
		if( copyId != null )
		{
			// The clipboard needs the display of contentComposite, so this only works after
			// createControl.
			Composites.copyToClipboard( copyId, contentComposite.getDisplay() );
			return;
		}

		String commitId = extractCommitId( link );
		if( commitId != null )
		{
			selectCommit( commitId );
			return;
		}

		Browser.openUrl( link );
	}

	@Override
	public String get( @NotNull String link )
	{
		String mailAddress = extractMailAddress( link );
		if( mailAddress != null )
		{
			// Only mail links get a tooltip; every other link returns null.
			return "Compose email to '" + mailAddress + "'.";
		}

		return null;
	}

	@Override
	public void register( @NotNull String link, Object payload, @NotNull ActionMenuBuilder builder, @NotNull Control particleView )
	{
		String commitId = extractCommitId( link );
		if( commitId != null )
		{
			// For a commit link, selecting is the default item and the copied id uses the
			// formatForCopy form.
			builder.addDefaultItem( new SelectCommitAction( this, "Select Commit", commitId ) );
			builder.addItem( new CopyAction( this, "Copy ID",
				CommitIdFormat.formatForCopy( commitId ) ) );
			return;
		}
		String copyId = extractCopyId( link );
		if( copyId != null )
		{
			String shortId = CommitIdFormat.formatForCopy( copyId );
			String fullId = CommitIdFormat.format( copyId, false );
			builder.addItem( new CopyAction( this, "Copy ID", shortId ) );
			// "Copy Full ID" is offered only when the copy form is shorter than the full form; if
			// both are the same length, one entry covers it.
			if( shortId.length() < fullId.length() )
			{
				builder.addItem( new CopyAction( this, "Copy Full ID", fullId ) );
			}
			return;
		}
		String mailAddress = extractMailAddress( link );
		if( mailAddress != null )
		{
			builder.addDefaultItem( new SendMailAction( this, Messages.get( "Send Mail" ), mailAddress ) );
			builder.addItem( new CopyAction( this, "Copy Email Address", mailAddress ) );
			return;
		}
		// Plain URLs: opening in the browser is the default, copying is the alternative.
		builder.addDefaultItem( new OpenUrlAction( "Open in Browser", link, "Open Browser", settings ) );
		builder.addItem( new CopyAction( this, "Copy URL", link ) );
	}

	@NotNull
	protected final FocusablePane createPage( String title, String helpId, FocusGroupTracker tracker, RefreshSource refreshable )
	{
		PageWrapper out = new PageWrapper( this, title, helpId, tracker );

		registerRefresh( refreshable );

		return out;
	}

	public void registerRefresh( RefreshSource refreshable )
	{
		// Each call adds a further listener, so registering the same source twice refreshes twice
		// per event.
		refreshable.addRefreshListener( () -> scheduleRefresh() );
	}

	protected final void setHeaderText( @Nullable String headerText )
	{
		headerView.setLinkText( headerText );
	}

	public final void setContent( @Nullable Object content, boolean force )
	{
		// Must be called on the UI thread, because it reads and writes the same fields as the
		// widget code.
		ResourceManager.assertUiThread();

		if( !force && content == currentItem )
		{
			return;
		}

		currentItem = content;
		// formatTitle is only called for a non-null item, which its @NotNull parameter requires.
		currentTitle = content != null ? formatTitle( content ) : null;

		scheduleRefresh();
	}

	public final void refresh()
	{
		scheduleRefresh();
	}

	@NotNull
	public final Composite createControl( @NotNull Composite parent )
	{
		int style = SWT.V_SCROLL;
		// Identity comparison: the border is added only when the parent's data is the Boolean.TRUE
		// instance.
		if( parent.getData( "miratra.border" ) == Boolean.TRUE )
		{
			style |= SWT.BORDER;
		}

		scrollComposite = new ContentScrollComposite( this, parent, style );
		// Content fills the viewport; the minimum size set in updateMinSize decides when the
		// scroll bar appears.
		scrollComposite.setExpandHorizontal( true );
		scrollComposite.setExpandVertical( true );
		ThemeStyles.apply( "list", scrollComposite );
		// INHERIT_FORCE makes every child draw on the themed background.
		scrollComposite.setBackgroundMode( SWT.INHERIT_FORCE );

		contentComposite = Widgets.createComposite( scrollComposite );
		scrollComposite.setContent( contentComposite );
		ThemeStyles.apply( "inherit", contentComposite );

		headerView = new ClickableIconLabel( context, IconProvider.DEFAULT, contentComposite );
		headerView.copyLinkToClipboard();
		Control headerControl = headerView.getControl();

		infoText = createText( contentComposite, true );
		infoText.setLineSpacing( 3 );
		infoText.setCursor( null );

		bodyText = createText( contentComposite, true );
		bodyText.setCursor( null );

		contentComposite.setLayout( new ContentLayout( this, headerControl ) );

		// Wrapped text grows taller as the width shrinks, so the minimum size is recomputed on
		// every resize.
		scrollComposite.addListener( SWT.Resize, e -> updateMinSize() );

		return scrollComposite;
	}

	protected final void writeAuthor( @Nullable String user, @Nullable String mail, @Nullable Date date, CellWriter writer )
	{
		String mailLink = StringHelpers.emptyToNull( mail );
		if( user == null )
		{
			if( mailLink == null )
			{
				if( date != null )
				{
					writer.append( formatDate( date ) );
				}
				return;
			}
			else
			{
				writer.appendLink( mailLink, MAILTO_PREFIX + mailLink );
			}
		}
		else if( mailLink == null )
		{
			writer.append( user );
		}
		else
		{
			writer.appendLink( user, MAILTO_PREFIX + mailLink );
		}
		if( date != null )
		{
			writer.append( ", " );
			writer.append( formatDate( date ) );
		}
	}

	protected final String formatDate( Date date )
	{
		return dateFormats.getDateFormat().format( date );
	}

	@NotNull
	private StyledText createText( @NotNull Composite parent, boolean wrap )
	{
		// Callers here always pass true; false would give a single-line text.
		int s = wrap ? SWT.MULTI | SWT.WRAP : SWT.SINGLE;

		StyledText out = new StyledText( parent, s | SWT.READ_ONLY );
		out.setCaret( null );
		ThemeStyles.apply( "commit.info", out );

		return out;
	}

	final void updateMinSize()
	{
		// The height is computed for the current client width, so wrapped lines are counted.
		Rectangle base = scrollComposite.getClientArea();
		Point size = contentComposite.computeSize( base.width, SWT.DEFAULT );
		scrollComposite.setMinSize( size );

		ScrollBar verticalBar = scrollComposite.getVerticalBar();
		if( verticalBar != null )
		{
			// One arrow click scrolls 6 pixels and a page click scrolls 60.
			verticalBar.setIncrement( 6 );
			verticalBar.setPageIncrement( 60 );
		}
	}

	private void scheduleRefresh()
	{
		// Hidden panels inside a visible shell are not refreshed.
		if( scrollComposite.isVisible() || !scrollComposite.getShell().getVisible() )
		{
			// The item is captured now, so the task works on it even if setContent changes
			// currentItem before the task runs.
			Object commitInfo = currentItem;
			taskQueue.schedule( new PrepareContentTask( this, commitInfo ) );
		}
	}

	final void composeMail( String address )
	{
		// The job is started with settings as the parent for any dialog it shows.
		new ComposeMailJob( this, session, address ).start( settings );
	}
}
