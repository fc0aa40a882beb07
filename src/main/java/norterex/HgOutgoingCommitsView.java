/*
 * Lists the commits of the one repository selected in the window as a journal table, and lets a
 * commit be moved before or after another. loadCommits builds the rows from the owner's log
 * entries once a ViewActions selection has been set, links them to their neighbours, and renders
 * them through the CommitTableModel. A finished move or reword calls onResult, which reloads
 * asynchronously with the resulting commit selected. Refreshes come through refresh or reload, and
 * the owner is told when a refresh begins.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HgOutgoingCommitsView extends AbstractJournalPanel implements ListHost, RewriteResultListener
{
	@NotNull
	private final ListOwner owner;
	@NotNull
	private final CommandContext commandContext;
	@NotNull
	private final CommitTableModel commitTableModel;
	private ViewActions selection;

	public HgOutgoingCommitsView( @NotNull ListOwner owner, @NotNull CommitListFormats settings, @NotNull CommandContext commandContext, @NotNull Preferences preferences, @NotNull BusyCursors viewResources, @NotNull ColorSettings colorSettings )
	{
		super( new RowColors( colorSettings ), new RowStyle(), viewResources );

		this.owner = owner;
		this.commandContext = commandContext;

		commitTableModel = new CommitTableModel( settings, preferences );

		// Registers this view with the owner, which later supplies the log entries and the root
		// key.
		owner.attach( this );
	}

	@Override
	public void clear()
	{
	}

	/**
	 * After a move or a reword the list is loaded again, with the resulting commit selected.
	 */
	@Override
	public void onResult( @NotNull RootedRepository repository, @Nullable CommitId sha1 )
	{
		ResourceManager.runAsync( () -> refresh( sha1, false ), getView() );
	}

	@Override
	public DialogParent getShell()
	{
		return commandContext.getRepositoryPaths();
	}

	@Override
	public void reload()
	{
		ResourceManager.runInUi( () -> refresh( null, true ) );
	}

	@SuppressWarnings( "UnusedParameters" )
	protected void fillMessage( @NotNull CommitRow row, final boolean fullMessage, @NotNull CellWriter cellWriter )
	{
		cellWriter.write( CommitMessageShortener.toSingleLine( row.getMessage().first ) );
	}

	@SuppressWarnings( "all" )
	protected void fillStatus( @NotNull CommitRow row, final int line, @NotNull CellWriter cellWriter )
	{
		// nothing to display
	}

	protected void moveCommit( @NotNull CommitRow from, @NotNull CommitRow to, final boolean before, final boolean disposeSource, @NotNull TaskName progress )
	{
		// Callers must never ask to dispose the source; this check rejects that case.
		Check.isTrue( !disposeSource );

		final RepositoryRoot repository = from.getRepository();
		// MQ and PURGE are the history operations passed to ModifiableCheck with the repository.
		// The move itself runs only through the callback, and this view gets its result in
		// onResult.
		final Set<HistoryOperation> busy = new HashSet<>( Arrays.asList( HistoryOperation.MQ, HistoryOperation.PURGE ) );
		ModifiableCheck.check( repository, busy, "Move Commit", commandContext, () -> commandContext.getOperationHost().execute( new MoveCommitOperation( repository, from.getCommitId(), to.getCommitId(), before, this ), progress ) );
	}

	@Override
	protected void configureTable( @NotNull SelectionModel selectionModel )
	{
	}

	@Override
	protected List<CommitRow> buildRows( @NotNull TableRowRenderer rowRenderer )
	{
		return commitTableModel.buildRows( rowRenderer, false );
	}

	@Override
	protected void setupTable( @NotNull SelectionModel selectionModel, @NotNull TableModel tableConfig )
	{
		commitTableModel.setupTable( selectionModel, tableConfig );
	}

	@NotNull
	@SuppressWarnings( "unchecked" )
	protected String getCommitKey( @NotNull CommitRow item )
	{
		// The key joins the message's first part and the commit id with a NUL character; for
		// example, message "Fix" and id abc give "Fix\0abc".
		return item.getMessage().first + '\0' + item.getCommitId().getValue();
	}

	@Override
	public void refresh( @NotNull GitContext context, @Nullable LogCommitId selectedCommit )
	{
		// Must be called on the UI thread; the owner is told the refresh begins before the loading
		// is queued.
		ResourceManager.checkUiThread();
		owner.beginRefresh();
		ResourceManager.runAsync( () -> refresh( selectedCommit, false ), getView() );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected List<CommitRow> loadCommits( RepoPath key )
	{
		// Relies on setViewActions having run. With zero or several repositories selected the list
		// is empty, as it is when the owner has no log entries.
		final Set<RepositoryGraph> repos = selection.getRepositories();

		if ( repos.size() != 1 )
		{
			return new ArrayList();
		}

		final RepositoryGraph repo = repos.iterator().next();
		final List<CommitRow> items = new ArrayList();

		final CommitId headCommit = repo.getHeadCommit();

		final List<LogEntry> logEntries = owner.getLogEntries( repo );
		if ( logEntries == null )
		{
			return new ArrayList();
		}

		boolean afterMerge = false;

		int line = 0;
		for ( LogEntry entry : logEntries )
		{
			// Once an entry with a second parent is seen, the flag stays set. That entry and every
			// later one carry the not-modifiable text; for example, entries A, merge M, B give
			// null, text, text.
			afterMerge |= entry.getParentRef() != null;
			// line numbers the rows from 0, and the last argument marks the entry whose id equals
			// the repository's head commit.
			items.add( new CommitRow( entry, repo, afterMerge ? "Merge commits (or commits below) can't be modified" : null, line++, Objects.equals( entry.getCommitId(), headCommit ) ) );
		}

		for ( int i = 0; i < items.size() - 1; i++ )
		{
			// Each row is linked to the one after it, so n rows get n-1 links and the last row
			// links to none.
			items.get( i ).linkTo( items.get( i + 1 ) );
		}

		// The model is reset on every load, before the rows are linked through this view's parent
		// and child resolvers.
		commitTableModel.reset();

		final RowLinker<CommitRow> rowLinker = new RowLinker<>( new ParentResolver( this ), new ChildResolver( this ) );
		rowLinker.link( items );

		return items;
	}

	@NotNull
	@Override
	public Display getLanguage()
	{
		return commandContext.getDisplay();
	}

	@NotNull
	@Override
	protected Set<Pair<RepoPath, RepoPath>> getSelectedKeys()
	{
		final Set<Pair<RepoPath, RepoPath>> set = new HashSet<>();
		for ( RepositoryGraph repositoryGraph : selection.getRepositories() )
		{
			// Pairs each selected repository's key with the owner's root key.
			set.add( new Pair<>( repositoryGraph.getKey(), owner.getRootKey() ) );
		}
		return set;
	}

	@NotNull
	@Override
	protected RepoPath getFilter()
	{
		final RevisionState state = selection.getRevisionState();
		// Without a revision state, the filter is the repository root.
		return state != null ? state.getPath() : RepoPath.ROOT;
	}

	@Nullable
	@Override
	protected Control createControl( @NotNull final Composite parent )
	{
		final ControlWrapper wrapper = ControlWrapper.create( parent );
		wrapper.setContent( new ItemVisitor()
		{
			@Override
			public void build( @NotNull TargetAcceptor tableWidget )
			{
				tableWidget.accept( new ContextMenuBuilder()
				{
					@Override
					public void fillMenu( @NotNull ActionMenuBuilder popupBuilder )
					{
						// The popup's entries come from the table model each time the menu is
						// built.
						commitTableModel.populateMenu( popupBuilder );
					}
				} );
			}
		} );

		return wrapper.getControl();
	}

	/**
	 * The context menu of the commit table, filled with the contributor's actions each time it
	 * opens. Needs the table, so the view's pane must have been created.
	 */
	public void setDropHandler( @NotNull MenuContributor contextMenu )
	{
		final Control control = getCommitTable().getControl();
		// The event gives display coordinates; they are converted to the control's own coordinates
		// before the menu is shown there.
		control.addListener( SWT.MenuDetect, event -> PopupMenus.showAtControl( contextMenu, control.toControl( event.x, event.y ), control ) );
	}

	/**
	 * The actions the commit table offers, e.g. by their key strokes.
	 */
	public void setFileActions( @NotNull Collection actions )
	{
		updateCommits( actions );
	}

	@Override
	protected void setStatusIndex( final int typeIndex )
	{
	}

	@Nullable
	protected EventHandler getCommitAction( @NotNull CommitRow item )
	{
		return null;
	}

	@NotNull
	@Override
	protected RenderContext getRenderContext()
	{
		// Rows carry no decorations: nothing is found and nothing is painted.
		return new RenderContext()
		{
			@Nullable
			@Override
			public Paintable getItem( Class type )
			{
				return null;
			}

			@NotNull
			@Override
			public List<Paintable> getItems()
			{
				return Collections.emptyList();
			}

			@Override
			public int getPosition()
			{
				return 0;
			}
		};
	}

	/**
	 * The list shows the outgoing commits of the repository selected in the window, and is
	 * loaded again whenever the selection changes.
	 */
	public void setViewActions( @NotNull ViewActions selection )
	{
		selection.addListener( this );
		// Stored for loadCommits, getSelectedKeys and getFilter, which all read it.
		this.selection = selection;
	}

	@NotNull
	public TreeModelView getTreeModel()
	{
		//noinspection unchecked
		return new TreeModelView( getSortedCommits() );
	}

	@Override
	protected void visitCommitAt( @NotNull JournalCommit journalCommit, int i, @NotNull Renderer cellWriter )
	{
		// The journal callbacks cast to CommitRow, so every journal commit this view is given must
		// be one of its own rows.
		fillStatus( (CommitRow)journalCommit, i, cellWriter );
	}

	@Override
	protected void visitCommit( @NotNull JournalCommit journalCommit, boolean b, @NotNull Renderer cellWriter )
	{
		fillMessage( (CommitRow)journalCommit, b, cellWriter );
	}

	@Nullable
	@Override
	protected EventHandler getCommitBadge( @NotNull JournalCommit journalCommit )
	{
		// getCommitAction always returns null, so no commit gets a badge handler.
		return getCommitAction( (CommitRow)journalCommit );
	}

	@NotNull
	@Override
	protected String getCommitLabel( @NotNull JournalCommit journalCommit )
	{
		return getCommitKey( (CommitRow)journalCommit );
	}

	/**
	 * Passes disposeSource on unchanged, and moveCommit rejects true.
	 */
	@Override
	protected void performMove( @NotNull JournalCommit from, @NotNull JournalCommit to, final boolean before, final boolean disposeSource, @NotNull TaskName progress )
	{
		//noinspection unchecked
		moveCommit( (CommitRow)from, (CommitRow)to, before, disposeSource, progress );
	}
}
