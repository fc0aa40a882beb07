/*
 * Supplies pull-request and review-comment data to a repository view, drawn from comments stored
 * in the repository. acceptEvent reads those comments and pull requests, builds a ReviewState and
 * stores it per repository in the state store; the tree, graph, render, paint and menu methods
 * then read that state through getState. getState yields null when the feature is off or no
 * session exists, and most public methods treat null as inactive and return empty, false or null.
 * Inline comments are flattened into per-commit, per-path lists where replies follow their
 * parents, and commit-level comments go into a separate map keyed by commit. The showOutdated flag
 * sits under this object's lock and decides whether closed pull requests are shown.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.q.gui.theme.Theme;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestReviewProvider implements ReviewItemProvider, ProviderView
{
	/**
	 * Shared by the static helpers too, so thread-building warnings from buildCommentThreads land
	 * in the same log.
	 */
	private static final JdkLogger LOG = LoggerFactory.getLogger( "norterex.review" );

	/**
	 * The single tab descriptor: createPanel hands it out for reviewTabKind, and dispatchEvent
	 * adds commits under it.
	 */
	private static final PullRequestsUrl PULL_REQUESTS_TAB =
		PullRequestsUrl.create( "Pull Requests", "review-prs://", true );
	private static final TextTruncator truncator = TextTruncator.INSTANCE;
	/**
	 * Read once when the class loads, so changing the setting afterwards does not affect paintCell
	 * until restart.
	 */
	private static final boolean showId = Settings.getBoolean( "review.comment.showId", false );

	final ReviewHost host;
	private final ReviewStateStore stateStore;
	private final CommitLookup repositories;
	final RepoView services;
	private final ReviewAnnotator handoffAnnotationBuilder;
	/**
	 * Only its identity matters: createPanel compares by reference and populate files pull-request
	 * nodes under it, so the same instance must be used in both.
	 */
	private final BranchTreeGroup reviewTabKind = new NullHost();
	/**
	 * Fired by acceptEvent after each load; addCommentListener registers wrappers here. Adds and
	 * fires are each done while holding this object's monitor.
	 */
	private final ChangeNotifier listeners = new ChangeNotifier();
	/**
	 * Fired by setShowOutdated; addItemListener registers wrappers here.
	 */
	private final ChangeNotifier selectionListeners = new ChangeNotifier();
	/**
	 * Guarded by this object's lock; collectItems reads it inside synchronized(this) and
	 * dispatchEvent reads it through the synchronized getter.
	 */
	private boolean showOutdated;
	/**
	 * Must be set through setNavigator before matches handles a version link, because matches
	 * calls it without a null check.
	 */
	private RevelationListener navigator;

	/**
	 * Builds the top-level tree nodes for the pull requests panel, one node per pull request with
	 * one child per commit. Nodes already on display are reused by identifier, so the tree keeps
	 * its existing node objects and only their data is swapped.
	 */
	public static List createPullRequests( @NotNull PullRequestSet pullRequests,
										   @NotNull Set displayedRefs,
										   RenderOptions options, boolean showOutdated )
	{
		assert pullRequests != null;
		assert displayedRefs != null;

		// Index the displayed pull-request nodes by identifier; other node kinds in the set are
		// ignored.
		Map<PullRequestIdentifier, ReviewPullRequestNode> nodeMap = new HashMap<>();
		for( Renderable node: (Set<Renderable>)displayedRefs )
		{
			if( node instanceof ReviewPullRequestNode )
			{
				ReviewPullRequestNode pullRequestNode = (ReviewPullRequestNode)node;
				ReviewPullRequest sync = pullRequestNode.getPullRequest();
				nodeMap.put( sync.getIdentifier(), pullRequestNode );
			}
		}

		// Copied into a new list so the filter below can remove entries without touching the set's
		// own collection.
		Collection<ReviewPullRequest> all = new ArrayList<>( pullRequests.getPullRequests( true ) );
		Iterator<ReviewPullRequest> iter = all.iterator();
		while( iter.hasNext() )
		{
			ReviewPullRequest pullRequest = iter.next();
			// A pull request is dropped only when outdated items are hidden and it is closed, not
			// approved and not a draft. For example, with showOutdated false a closed unapproved
			// non-draft request is removed, while a closed approved one stays.
			boolean filterOut = !showOutdated && pullRequest.isClosed() && !pullRequest.isApproved() && !pullRequest.isDraft();
			if( filterOut )
				iter.remove();
		}

		// Orders by closed flag (reversed by the negation), then approved, draft, number, creation
		// time, source branch, target branch and finally the latest commit hash, so the order is
		// fixed even for requests that tie on every earlier key.
		all = CollectionUtils.sorted( all, ( pullRequest1, nextPullRequest ) ->
		{
			int cmp = -Comparators.compare( pullRequest1.isClosed(), nextPullRequest.isClosed() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.isApproved(), nextPullRequest.isApproved() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.isDraft(), nextPullRequest.isDraft() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.getNumber(), nextPullRequest.getNumber() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.getCreatedAt(), nextPullRequest.getCreatedAt() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.getSourceRef().getNameWithoutRemote(), nextPullRequest.getSourceRef().getNameWithoutRemote() );
			if( cmp != 0 )
				return cmp;
			cmp = Comparators.compare( pullRequest1.getTargetRef().getNameWithoutRemote(), nextPullRequest.getTargetRef().getNameWithoutRemote() );
			if( cmp != 0 )
				return cmp;

			return Comparators.compare( (Comparable)pullRequest1.getLatestCommit().getId().getHash(),
				(Comparable)nextPullRequest.getLatestCommit().getId().getHash() );
		} );

		// Guarded so the per-request strings are only built when debug output is on.
		if( LOG.isDebugEnabled() )
		{
			LOG.debug( "Pull requests:" );
			for( ReviewPullRequest pullRequest: all )
			{
				LOG.debug( pullRequest.getIdentifier() + ";" + pullRequest.getSourceRef() + ";" + pullRequest.getTargetRef() + ";" + pullRequest
					.getLatestCommit() + ";" + pullRequest.getStatusText() );
			}
		}

		List<ReviewPullRequestNode> retVal = new ArrayList<>();
		for( ReviewPullRequest pullRequest: all )
		{
			PullRequestIdentifier id = pullRequest.getIdentifier();
			ReviewPullRequestNode pullRequestNode = nodeMap.get( id );
			if( pullRequestNode == null )
			{
				pullRequestNode = new ReviewPullRequestNode( pullRequest, options );
			}
			else
			{
				// The reused node receives the fresh pull request object; its children are rebuilt
				// below in either case.
				pullRequestNode.setPullRequest( pullRequest );
			}

			retVal.add( pullRequestNode );

			// Child commit nodes are always new, so commits added to or dropped from a request
			// show up on every rebuild.
			List<Renderable> children = new ArrayList<>();
			List<PullRequestCommit> pullRequestCommits = pullRequest.getCommits();
			for( PullRequestCommit pullRequestCommit: pullRequestCommits )
			{
				PullRequestCommitNode commitNode = new PullRequestCommitNode( pullRequestCommit, pullRequest, options );
				children.add( commitNode );
			}
			pullRequestNode.setChildren( children );
		}

		return retVal;
	}

	public PullRequestReviewProvider( @NotNull ReviewHost host,
									  @NotNull ReviewStateStore store,
									  @NotNull CommitLookup lookup,
									  @NotNull RepoView services )
	{
		assert host != null;
		assert store != null;
		assert lookup != null;
		assert services != null;

		this.host = host;
		this.stateStore = store;
		this.repositories = lookup;
		this.services = services;
		handoffAnnotationBuilder = new ReviewAnnotator( services, host );
	}

	/**
	 * Every repository is handled by this same provider; whether it is active for a repository is
	 * decided later by getState.
	 */
	@Nullable
	@Override
	public ProviderView getHandler( @NotNull RootedRepository repo )
	{
		assert repo != null;

		return this;
	}

	/**
	 * Only user actions are passed on to the repository's session, and the return value just
	 * echoes isUserAction, so non-user revisions are reported as not accepted.
	 */
	@Override
	public final boolean acceptModel( @NotNull FileRevision revision, boolean isUserAction )
	{
		assert revision != null;

		RootedRepository repo = revision.getRepository();
		RepositoryConfig config = revision.getRepositoryConfig();
		// The session is looked up by the repository that the graph provider resolves, which may
		// differ from the revision's own repository object.
		GraphProvider graph = GraphProvider.of( repo, config );
		RootedRepository repository = graph.getRepository();
		ReviewState state = stateStore.getSession( repository );
		if( isUserAction && state != null )
			state.applyRevision( revision );

		return isUserAction;
	}

	/**
	 * Loads the review state for a repository: reads stored comments, splits off replies, builds
	 * the pull request set, groups commit-level and inline comments, and stores the result as the
	 * session for the diff context's repository. Returns false right away when the feature is off,
	 * without firing listeners.
	 */
	@Override
	public boolean acceptEvent( @NotNull DiffContext diffContext, @NotNull LocalGitRepository repo,
								boolean ignoreHandoff,
								boolean ignoreReviews )
	{
		assert diffContext != null;
		assert repo != null;

		if( !host.getFeatures().isEnabled() )
			return false;

		DiffRange range = DiffUtils.rangeOf( repo );
		// True only when ignoreReviews is set and a diff range exists; a failed load below resets
		// it to false.
		boolean anyReviews = ignoreReviews & range != null;
		if( range != null )
		{
			// Filled after the ReviewState is built, with the first commit of each pull request
			// that exists locally.
			Set authoredIds = new HashSet<>();
			try
			{
				PersonInfo user = repo.getRepoInfo();
				// Called with only the repository given and the rest null or empty.
				Collection handoffs = DiffUtils.collectComments( null, null, null, Collections.emptySet(), null, repo );
				CommentIndex handoffIndex = CommentIndex.forRepository( repo );
				CommentLookup handoffLookup = new CommentLookup( handoffIndex );

				// Pairs each ref in the diff context with the commit it points at, for
				// PullRequestSet.create.
				Set commitRefs = new HashSet<ObjectRefPair>();
				Map<GitRef,CommitId> refs = diffContext.getRefMap();
				for( Map.Entry<GitRef, CommitId> entry : refs.entrySet() )
				{
					GitRef refName = entry.getKey();
					CommitId commitId = entry.getValue();
					ObjectRefPair objectRef = new ObjectRefPair( commitId, refName );
					commitRefs.add( objectRef );
				}

				Set relevantHandoffIds = new HashSet<>();
				// extractReplies removes the replies from handoffs, and extractRelatedComments
				// then removes comments linked to those replies, so the order matters: both calls
				// shrink handoffs before toCommentSet reads it. The collection must therefore be
				// modifiable.
				relevantHandoffIds.addAll( extractReplies( handoffs ) );
				relevantHandoffIds.addAll( extractRelatedComments( handoffs, relevantHandoffIds ) );
				PullRequestSet pullRequests = PullRequestSet.create( relevantHandoffIds, user, commitRefs, repo );
				Set<CommentRecord> records = toCommentSet( handoffs );

				// Commit-level comments (no file path) keyed by commit.
				Map<CommitId, List<FileReviewItem>> handoffLines = groupByFile( records, handoffIndex, user, handoffLookup );
				// Inline comments with path and location, ordered into threads per commit and
				// path.
				KeyedListMap handoffFileIndex = buildCommentThreads( records, handoffIndex, user, handoffLookup );
				ReviewState handoffState = new ReviewState( range, pullRequests, authoredIds, handoffLines, handoffFileIndex, handoffLookup );
				for( ReviewPullRequest pullRequest : pullRequests.getPullRequests( true ) )
				{
					boolean isFirst = true;
					// Source commits come first, then target commits; commits not in the local
					// repository are skipped, so isFirst marks the first local one.
					for( CommitId commitId : (List<CommitId>)CollectionUtils.flatten( new List[]{ pullRequest.getSourceCommits(), pullRequest.getTargetCommits() } ) )
					{
						if( !repo.containsCommit( commitId ))
							continue;
						if( isFirst )
						{
							isFirst = false;
							authoredIds.add( commitId );
						}
						GitCommitInfo commitInfo = repo.getCommit( commitId );
						VersionNode node = new VersionNode( pullRequest, commitInfo );
						// Each local commit of a pull request becomes a version entry, which
						// dispatchEvent and writePullRequestDetails read later.
						handoffState.putVersion( commitId, node );
					}
				}
				RootedRepository tree = diffContext.getRepository();
				// The session replaces any earlier one for this repository, and only after it is
				// fully built.
				stateStore.setSession( tree, handoffState );

			}
			catch( OperationFailedException exception )
			{
				// On failure no new session is stored, so any earlier session for the repository
				// stays in place.
				anyReviews = false;
				LOG.error( exception.getMessage(), exception );
			}
		}

		// Listeners are notified whether or not a range existed or the load failed.
		synchronized( listeners )
		{
			listeners.fireChanged( this );
		}

		return anyReviews;
	}

	/**
	 * Adds a graph entry under the pull requests tab for each version commit that belongs to its
	 * pull request and is revealed or pending in the state. Closed pull requests are skipped
	 * unless outdated items are shown.
	 */
	@Override
	public void dispatchEvent( @NotNull DiffContext diffContext, @NotNull CommitGraph graph )
	{
		assert diffContext != null;
		assert graph != null;

		RootedRepository tree = diffContext.getRepository();
		ReviewState state = getState( tree );
		if( state == null )
			return;

		Map<CommitId, PullRequestItem> versions = state.getVersions();
		for( CommitId commit : versions.keySet() )
		{
			PullRequestItem item = versions.get( commit );
			// Version map values of other kinds carry no pull request and are passed over.
			if( !(item instanceof VersionNode) )
				continue;
			ReviewPullRequest pullRequest = ((VersionNode)item).getPullRequest();
			if( isVisibleFor( pullRequest, commit, state ) )
			{
				if( pullRequest.isClosed() && !isShowOutdated() )
					continue;
				ActionItem action = PullRequestItemFactory.create( pullRequest );
				graph.addCommit( action, commit, PULL_REQUESTS_TAB, null );
			}
		}
	}

	/**
	 * Only pull-request nodes get an action item; other nodes give null.
	 */
	@Nullable
	@Override
	public ActionItem createProvider( @NotNull RootedRepository tree, @NotNull Renderable node )
	{
		assert tree != null;
		assert node != null;

		if( node instanceof ReviewPullRequestNode)
		{
			ReviewPullRequestNode pullRequestNode = (ReviewPullRequestNode)node;
			ReviewPullRequest pullRequest = pullRequestNode.getPullRequest();
			return PullRequestItemFactory.create( pullRequest );
		}

		return null;
	}

	@Nullable
	@Override
	public PullRequestsUrl createPanel( @NotNull RootedRepository tree, @NotNull BranchTreeGroup kind )
	{
		assert tree != null;
		assert kind != null;

		if( kind == reviewTabKind )
			return PULL_REQUESTS_TAB;

		return null;
	}

	/**
	 * Returns the pull request nodes for the panel, or an empty immutable list when the provider
	 * is inactive for the repository.
	 */
	@NotNull
	@Override
	public List collectItems( @NotNull RootedRepository tree, @NotNull Set selectedBranches,
								   @NotNull RefDatabase refs, @NotNull Set displayedRefs )
	{
		assert tree != null;
		assert selectedBranches != null;
		assert refs != null;
		assert displayedRefs != null;

		ReviewState state = getState( tree );
		if( state == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		List nodes;
		// Holding this object's lock keeps the showOutdated read consistent with setShowOutdated
		// while the list is built.
		synchronized( this )
		{
			nodes = createPullRequests( state.getState(), displayedRefs, state.getSettings(), showOutdated );
		}

		return nodes;
	}

	/**
	 * Clears the children of every branch in the snapshot.
	 */
	@Override
	public void dispatchAction( @NotNull BranchSnapshot source )
	{
		assert source != null;

		List<GitBranchNode> branches = source.getBranches();
		for( GitBranchNode branch : branches )
		{
			branch.setChildren( Collections.emptyList() );
		}
	}

	/**
	 * Files each pull-request node in the list under the review tab group; other nodes are left
	 * for other providers.
	 */
	@Override
	public void populate( @NotNull RootedRepository tree, @NotNull List nodes,
										@NotNull RefGroupMap groups )
	{
		assert tree != null;
		assert nodes != null;
		assert groups != null;

		ReviewState state = getState( tree );
		if( state == null )
			return;

		for( Renderable node: (List<Renderable>)nodes )
		{
			boolean isPullRequest = node instanceof ReviewPullRequestNode;
			if( !isPullRequest )
				continue;
			groups.add( reviewTabKind, node );
		}
	}

	/**
	 * Returns all comments for the repository: first the commit-level items of each commit, then
	 * the inline thread comments of each commit and path in thread order.
	 */
	@NotNull
	@Override
	public List getMenuItems( @NotNull RootedRepository tree )
	{
		assert tree != null;

		ReviewState state = getState( tree );
		if( state == null )
		{
			List<FileReviewItem> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		// Get diff comments and comment items
		Map<CommitId,List<FileReviewItem>> items = state.getSources();
		KeyedListMap index = state.getKeyedMap();
		List retVal = new ArrayList<>();
		for( CommitId commit: items.keySet() )
		{
			retVal.addAll( items.get( commit ) );
		}

		for( CommitId commit: (Set<CommitId>)index.keys() )
		{
			Set<RepoPath> paths = index.keysFor( commit );
			for( RepoPath path: paths )
			{
				List<ThreadComment> comments = index.listFor( commit, path );
				retVal.addAll( comments );
			}
		}

		return retVal;
	}

	/**
	 * Returns the commit-level items for the commit, followed by one ListItem holding all its
	 * inline comments when there are any.
	 */
	@NotNull
	@Override
	public List getActions( @NotNull RootedRepository tree, @NotNull CommitId commitId )
	{
		assert tree != null;
		assert commitId != null;

		ReviewState state = getState( tree );
		if( state == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		// Copied because getLineEntries returns an unmodifiable list and an item may be appended
		// below.
		List lineItems = new ArrayList<>( getLineEntries( commitId, state ) );
		List fileComments = getFileComments( tree, commitId );
		if( fileComments.size() > 0 )
			lineItems.add( new ListItem( fileComments ) );

		return lineItems;
	}

	/**
	 * Writes the details pane for a commit: each pull request that contains it with its commits,
	 * then the commit-level comments. Synchronized on this object like getState, which it calls
	 * again through writePullRequestDetails.
	 */
	@Override
	public synchronized void apply( @NotNull RootedRepository tree, @NotNull CommitId commitId,
											  @NotNull Renderer sink )
	{
		assert tree != null;
		assert commitId != null;
		assert sink != null;

		ReviewState state = getState( tree );
		if( state == null )
			return;

		PullRequestSet pullRequests = state.getState();
		RenderOptions options = state.getSettings();

		List<ReviewPullRequest> requests = findPullRequests( commitId, pullRequests );
		for( ReviewPullRequest request: requests )
		{
			writePullRequestDetails( tree, request, sink, commitId, options );

			for( PullRequestCommit commit: request.getCommits() )
			{
				// Each commit block starts on a new indented line below the pull request header.
				sink.indent( 2 );
				writeCommitDetails( commit, sink, options );
			}
		}

		List<FileReviewItem> lineItems = getLineEntries( commitId, state );
		if( lineItems.isEmpty() )
			return;

		for( FileReviewItem item: lineItems )
		{
			sink.indent( 2 );

			// The comment body is written only when the header renderer returns true.
			if( HtmlWriter.renderAction( item, sink, host.getFormats().getDateFormat(),
				ThemeColors.commentHeaderBackground, ThemeColors.commentHeaderForeground ) )
			{
				sink.indent( 1 );
				item.write( sink );
			}
		}
	}

	/**
	 * Returns all inline comments for a commit across its paths, or an empty list when inactive.
	 */
	@NotNull
	public List getFileComments( @NotNull RootedRepository tree, @NotNull CommitId commitId )
	{
		assert tree != null;
		assert commitId != null;

		ReviewState state = getState( tree );
		if( state == null )
		{
			List<ThreadComment> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		return getCommentsForLine( commitId, state );
	}

	/**
	 * Only review comment items get a tooltip, which is the record's id string; anything else, or
	 * an inactive repository, yields null.
	 */
	@Nullable
	@Override
	public String getTooltip( @NotNull RootedRepository tree, @NotNull CommentItem comment )
	{
		assert tree != null;
		assert comment != null;

		ReviewState state = getState( tree );
		if( state == null )
			return null;

		boolean isReviewComment = comment instanceof ReviewCommentItem;
		if( !isReviewComment )
			return null;

		ReviewCommentItem commentItem = (ReviewCommentItem)comment;
		CommentRecord record = commentItem.getRecord();
		return record.getId().toIdString();
	}

	/**
	 * Any commit can be handled once a session exists; the commit itself is not checked.
	 */
	@Override
	public boolean canApply( @NotNull RootedRepository tree, @NotNull CommitId commitId )
	{
		assert tree != null;
		assert commitId != null;

		ReviewState state = getState( tree );
		return state != null;
	}

	@Override
	public boolean isRemovable( @NotNull RootedRepository tree, @NotNull CommitId commitId )
	{
		assert tree != null;
		assert commitId != null;

		ReviewState state = getState( tree );
		if( state == null )
			return false; // Not active

		// Opens the add-comment dialog for a commit-level comment (no path, no line) and returns
		// true once a session exists.
		addReviewComment( commitId, null, null, tree );
		return true;
	}

	/**
	 * Offers one add-comment action for a graph commit; it is commit-level, so path and line are
	 * null. Empty when inactive or no review context exists for the repository.
	 */
	@NotNull
	@Override
	public List getNodeActions( @NotNull RootedRepository tree, @NotNull LogGraphCommit info )
	{
		assert tree != null;
		assert info != null;

		ReviewState reviewState = getState( tree );
		if( reviewState == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		ReviewContext context = repositories.lookupCommit( tree );
		if( context == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}
		CommitId commitId = info.getId();
		List to = Collections.singletonList(
			createAddCommentAction( Assertions.nonNull( commitId ), null, null, context ) );
		assert to != null;
		return to;
	}

	/**
	 * Deletes the review comments among the given items in a background task and returns true once
	 * a session exists; other item kinds are ignored, and an empty selection returns true without
	 * work.
	 */
	@Override
	public boolean canHandle( @NotNull RootedRepository tree, @NotNull List commentItems )
	{
		assert tree != null;
		assert commentItems != null;

		ReviewState reviewState = getState( tree );
		if( reviewState == null )
			return false;

		List<ReviewCommentItem> comments = new ArrayList<>();
		for( CommentItem item: (List<CommentItem>)commentItems )
		{
			boolean accepted = item instanceof ReviewCommentItem;
			if( accepted )
				comments.add( (ReviewCommentItem)item );
		}

		if( comments.isEmpty() )
			return true;

		deleteCommentsFor( tree, comments );
		return true;
	}

	/**
	 * Opens the edit dialog for a review comment and returns true; other comment kinds or an
	 * inactive repository return false.
	 */
	@Override
	public boolean accepts( @NotNull RootedRepository tree, @NotNull CommentItem comment )
	{
		assert tree != null;
		assert comment != null;

		ReviewState reviewState = getState( tree );
		if( reviewState == null )
			return false;

		boolean accepted = comment instanceof ReviewCommentItem;
		if( !accepted )
			return false;

		ReviewCommentItem commentItem = (ReviewCommentItem)comment;
		openEditDialog( tree, commentItem );
		return true;
	}

	/**
	 * A comment is selectable only when a session exists and it is a review comment; isVisible
	 * relies on this to make its cast valid.
	 */
	@Override
	public boolean isSelectable( @NotNull RootedRepository tree, @NotNull CommentItem comment )
	{
		assert tree != null;
		assert comment != null;

		ReviewState reviewState = getState( tree );
		if( reviewState == null )
			return false;

		return comment instanceof ReviewCommentItem;
	}

	/**
	 * Opens the reply dialog for a selectable comment; the reply method routes here.
	 */
	@Override
	public boolean isVisible( @NotNull RootedRepository tree, @NotNull CommentItem item )
	{
		assert tree != null;
		assert item != null;

		if( !isSelectable( tree, item ) )
			return false;

		ReviewCommentItem comment = (ReviewCommentItem)item;
		openReplyDialog( tree, comment );
		return true;
	}

	@Override
	public void addListener( @NotNull ObjectChangeListener listener )
	{
		assert listener != null;
	}

	/**
	 * Returns the thread comments shown at a diff location, found by the line's commit and the
	 * location's path; empty when inactive or the location has no line info.
	 */
	@NotNull
	@Override
	public List getSubmenu( @NotNull DiffLocation location, @NotNull DiffSide side )
	{
		assert location != null;
		assert side != null;

		RootedRepository tree = location.getRepository();
		ReviewState reviewState = getState( tree );
		if( reviewState == null )
		{
			List<ThreadComment> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		LineInfo info = location.getLineInfo();
		if( info == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		CommitId commitId = info.getCommitId();
		KeyedListMap index = reviewState.getKeyedMap();
		List<ThreadComment> retVal = index.listFor( commitId, location.getPath() );
		assert retVal != null;
		return retVal;
	}

	/**
	 * Renders a clicked thread comment into the sink; other lines are left to other handlers.
	 */
	@Override
	public boolean handleClick( @NotNull RootedRepository tree, @NotNull DiffLine line, @NotNull Renderer sink )
	{
		assert tree != null;
		assert line != null;
		assert sink != null;

		ReviewState reviewState = getState( tree );
		if( reviewState == null )
			return false;

		if( !(line instanceof ThreadComment) )
			return false;

		CommentRenderable renderable = (CommentRenderable)line;
		CommentRenderer.render( renderable, sink, host.getFormats().getDateFormat() );
		return true;
	}

	/**
	 * Builds the context menu for a thread comment: reply is always marked selected, edit only for
	 * the user's own comment, and delete is always added.
	 */
	@Override
	public boolean handleKey( @NotNull GraphProvider graph, @NotNull DiffLine line, @NotNull ActionMenuBuilder menu )
	{
		assert graph != null;
		assert line != null;
		assert menu != null;

		ReviewState reviewState = getState( graph.getRepository() );
		if( reviewState == null )
			return false;

		if( !(line instanceof ThreadComment) )
			return false;

		ThreadComment comment = (ThreadComment)line;
		menu.add( setSelected( new ReplyAction( graph.getRepository(), comment, this ), true ) );
		menu.refreshEmptyState();
		menu.add( setSelected( new EditCommentAction( this, Messages.get( "Edit Comment" ), graph, comment ), comment.isOwn() ) );
		menu.add( new DeleteCommentAction( this, Messages.get( "Delete Comment" ), comment, graph ) );
		return true;
	}

	/**
	 * Adds an add-comment action for the given line. The location must be a DiffLocation, since it
	 * is cast without a check, and nothing is added when the location has no line info.
	 */
	@Override
	public boolean handleEdit( @NotNull GraphProvider graph, @NotNull Object location, int lineNumber,
								 @NotNull ActionMenuBuilder menu, boolean isPreview )
	{
		assert graph != null;
		assert location != null;
		assert menu != null;

		ReviewState reviewState = getState( graph.getRepository() );
		if( reviewState == null )
			return false;

		ReviewContext context = repositories.lookupCommit( graph.getRepository() );
		if( context == null )
			return false;

		DiffLocation diffLocation = (DiffLocation)location;
		LineInfo info = diffLocation.getLineInfo();
		if( info == null )
			return false;

		CommitId commitId = info.getCommitId();
		RepoPath path = diffLocation.getPath();
		LoggerFactory.getLogger( "norterex.hostingprovider" ).debug( "Distributed Reviews addPreviewCreateAction" );
		menu.add( createAddCommentAction( commitId, path, Integer.valueOf( lineNumber ), context ) );
		return true;
	}

	/**
	 * Paints one thread comment row: the text starts at the nesting indent, the author label is
	 * right-aligned at endX, and outdated comments are struck through. Local comments use a
	 * separate theme color.
	 */
	@Override
	public boolean paintCell( @NotNull RootedRepository tree, int y, int endX, DiffLine line, GC gc, Theme theme )
	{
		assert tree != null;

		ReviewState state = getState( tree );
		if( state == null )
			return false;

		if( !(line instanceof ThreadComment) )
			return false;

		ThreadComment comment = (ThreadComment)line;
		CommentRecord record = comment.getRecord();
		String colorKey = comment.isLocal() ? "comment.textLocalForeground" : "comment.textForeground";
		Color color = theme.getColor( colorKey );

		StringBuilder textBuilder = new StringBuilder();
		if( showId )
		{
			textBuilder.append( "(" );
			textBuilder.append( record.getId().getNumber() );
			textBuilder.append( ") " );
		}
		// Line breaks are normalized and then turned into spaces so the comment fits on one row.
		textBuilder.append( StringHelpers.normalizeNewlines( record.getText() ).replace( "\n", " " ) );

		// When the comment was edited, the label grows to name the last editor and edit time,
		// which narrows the room left for the text.
		String author = record.getAuthor().getName() + " at " + host.getFormats().getDateFormat().format( record.getAuthor().getWhen() );
		PersonInfo lastEditor = record.getLastEditor();
		if( lastEditor != null )
			author += ", last updated by " + lastEditor.getName() + " at " + host.getFormats().getDateFormat().format( lastEditor.getWhen() );
		int authorWidth = gc.textExtent( author ).x;
		int x = getNestingDepth( comment );
		// The text width left is the full width minus the indentation, the author label and a 20
		// pixel gap. For example, with endX 600, no indentation and an author width of 180, the
		// text is cut to 400 pixels.
		String text = truncator.truncate( textBuilder.toString(), endX - x - authorWidth - 20, gc );
		gc.setForeground( color );
		gc.drawString( text, x, y, true );
		gc.drawString( author, endX - authorWidth, y, true );

		if( comment.isOutdated() )
		{
			int textWidth = gc.textExtent( text ).x;
			// The strike-through is drawn at half the text height, across the truncated text's
			// width only.
			int lineY = y + gc.textExtent( text ).y / 2;
			gc.drawLine( x, lineY, x + textWidth, lineY );
		}

		return true;
	}

	/**
	 * Double-click handling: the user's own comment opens the edit dialog, anyone else's opens the
	 * reply dialog.
	 */
	@Override
	public boolean paintItem( @NotNull GraphProvider graph, @NotNull DiffLine line )
	{
		assert graph != null;
		assert line != null;

		RootedRepository tree = graph.getRepository();
		ReviewState reviewState = getState( tree );
		if( reviewState == null )
			return false;

		if( !(line instanceof ThreadComment) )
			return false;

		ThreadComment comment = (ThreadComment)line;
		boolean isOwn = comment.isOwn();
		if( isOwn ) // Edit own review
			openEditDialog( tree, comment );
		else // Reply to foreign review
			openReplyDialog( tree, comment );
		return true;
	}

	/**
	 * Comments are offered only on the right side of a diff and only when a session exists.
	 */
	@Override
	public boolean supports( @NotNull RootedRepository tree, @NotNull DiffSide side )
	{
		assert tree != null;
		assert side != null;

		boolean isRight = side == DiffSide.RIGHT;
		return isRight && getState( tree ) != null;
	}

	@Override
	public String getItemName( @NotNull RootedRepository tree )
	{
		assert tree != null;

		return "Pull Request";
	}

	@Override
	public boolean isDefault( @NotNull RootedRepository tree )
	{
		assert tree != null;

		return getState( tree ) != null;
	}

	/**
	 * Accepts a left ref that is a branch or remote once a session exists; the right ref is not
	 * consulted.
	 */
	@Override
	public boolean filter( @NotNull RootedRepository tree, @NotNull GitRef leftBranch,
								@Nullable GitRef rightBranch )
	{
		assert tree != null;
		assert leftBranch != null;

		ReviewState state = getState( tree );
		if( state == null ) // Needs state loaded before use
			return false;

		return leftBranch.isBranchOrRemote();
	}

	/**
	 * Runs the compare action on the right ref when given, else on the left one, and returns true.
	 */
	@Override
	public boolean filterItem( @NotNull GraphProvider graph, @NotNull GitRef leftRef, @Nullable GitRef rightRef )
	{
		assert graph != null;
		assert leftRef != null;

		ReviewState state = getState( graph.getRepository() );
		if( state == null )
			return false;

		GitRef ref = rightRef != null ? rightRef : leftRef;
		CompareAction.run( graph.getRepository(), ref, services, host );
		return true;
	}

	/**
	 * Adds the annotator's actions for the selected infos using the review context's repository
	 * state. Unlike most methods, this checks only the review context, not the session.
	 */
	@Override
	public void populateMenu( @NotNull GraphProvider graph, @NotNull List infos,
								@NotNull ActionSet actionSet, @NotNull ActionContext context )
	{
		assert graph != null;
		assert infos != null;
		assert actionSet != null;
		assert context != null;

		RootedRepository tree = graph.getRepository();
		ReviewContext lookupContext = repositories.lookupCommit( tree );
		if( lookupContext == null )
			return;

		FileNode fileRoot = lookupContext.getDiffContext().getRepoState();
		handoffAnnotationBuilder.annotate( infos, actionSet, fileRoot, context );
	}

	/**
	 * Null means inactive, while an empty list means active but with nothing to add.
	 */
	@Nullable
	@Override
	public List getItemActions( @NotNull GraphProvider graph, @NotNull LogGraphCommit commit )
	{
		assert graph != null;
		assert commit != null;

		ReviewState state = getState( graph.getRepository() );
		if( state == null )
			return null;

		return Collections.emptyList();
	}

	@Nullable
	@Override
	public String getCommitUrl( @NotNull RootedRepository tree, @NotNull CommitId commitId )
	{
		assert tree != null;
		assert commitId != null;

		return null;
	}

	/**
	 * Handles version links written by writePullRequestDetails, of the form prefix + identifier +
	 * ";" + commit name. For example a link ending in "?P;C" splits into args ["P", "C"], the pull
	 * request is looked up by P and the commit C is parsed.
	 */
	@Override
	public boolean matches( @NotNull RootedRepository tree, @NotNull String url )
	{
		assert tree != null;
		assert url != null;

		ReviewState state = getState( tree );
		if( state == null )
			return false;

		String selectVersion = "norterex://selectPullRequestVersion?";
		if( url.startsWith( selectVersion ) )
		{
			String argsUrl = url.substring( selectVersion.length() );
			List<String> args = StringHelpers.split( argsUrl, ";", false );
			CommentRef identifier = CommentRef.of( args.get( 0 ) );
			CommitId commitId = ShaUtils.parseSha( args.get( 1 ) );
			PullRequestSet pullRequests = state.getState();
			// An identifier that cannot be parsed, or a pull request not found, skips navigation,
			// yet the link is still reported as handled.
			ReviewPullRequest pullRequest = identifier != null ? pullRequests.findByRef( identifier, true ) : null;
			if( pullRequest != null )
			{
				// The commit is registered with the state before the navigator reveals it.
				state.addListener( commitId );
				navigator.onRevelation( new Revelation( commitId, null, RevelationMode.SET ) );
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean supports( @NotNull RootedRepository tree )
	{
		assert tree != null;

		return getState( tree ) != null;
	}

	@Override
	public void addCommentListener( ObjectChangeListener listener )
	{
		// The wrapper passes this provider as the change source, whatever source fired.
		registerListener( source -> listener.notifyChanged( this ) );
	}

	@Override
	public void addItemListener( ObjectChangeListener listener )
	{
		registerSelectionListener( source -> listener.notifyChanged( this ) );
	}

	@NotNull
	@Override
	public List getItemsFor( @NotNull RootedRepository tree )
	{
		return getMenuItems( tree );
	}

	@Override
	public void reply( @NotNull RootedRepository tree, @NotNull CommentItem item )
	{
		isVisible( tree, item );
	}

	@Override
	public void resolve( @NotNull RootedRepository tree, @NotNull CommentItem item )
	{
		// Review comments have no resolved state.
	}

	@Override
	public void deleteComments( @NotNull RootedRepository tree, @NotNull List items )
	{
		canHandle( tree, items );
	}

	/**
	 * Null when the feature is off or the repository has no session; synchronized on this object,
	 * so callers already holding that lock re-enter it.
	 */
	@Nullable
	private synchronized ReviewState getState( @NotNull RootedRepository tree )
	{
		assert tree != null;

		if( !host.getFeatures().isEnabled() )
			return null;

		return stateStore.getSession( tree );
	}

	private void registerListener( @NotNull ObjectChangeListener listener )
	{
		assert listener != null;

		synchronized( listeners )
		{
			listeners.add( listener );
		}
	}

	private void registerSelectionListener( @NotNull ObjectChangeListener listener )
	{
		assert listener != null;

		synchronized( selectionListeners )
		{
			selectionListeners.add( listener );
		}
	}

	public synchronized boolean isShowOutdated()
	{
		return showOutdated;
	}

	/**
	 * The flag is set under this object's lock, but listeners are fired after that lock is
	 * released and under the selection listeners' monitor instead.
	 */
	public void setShowOutdated( boolean showOutdated )
	{
		synchronized( this )
		{
			this.showOutdated = showOutdated;
		}

		synchronized( selectionListeners )
		{
			selectionListeners.fireChanged( this );
		}
	}

	public void setNavigator( RevelationListener navigator )
	{
		this.navigator = navigator;
	}

	/**
	 * Converts comments to records, dropping those for which CommentRecord.from returns null;
	 * duplicates collapse in the set.
	 */
	@NotNull
	private Set toCommentSet( @NotNull Collection<ReviewableComment> comments )
	{
		assert comments != null;

		Set<CommentRecord> records = new HashSet<>();
		for( ReviewableComment comment: comments )
		{
			CommentRecord record = CommentRecord.from( comment );
			if( record != null )
			{
				records.add( record );
			}
		}

		return records;
	}

	/**
	 * True when the commit is in the pull request's source or target commits and the state lists
	 * it as revealed or pending.
	 */
	private boolean isVisibleFor( @NotNull ReviewPullRequest pullRequest, @NotNull CommitId commit,
								  @NotNull ReviewState state )
	{
		assert pullRequest != null;
		assert commit != null;
		assert state != null;

		boolean isInSource = pullRequest.getSourceCommits().contains( commit );
		boolean isInTarget = pullRequest.getTargetCommits().contains( commit );
		boolean included = isInSource || isInTarget;
		if( !included )
			return false;

		Set<CommitId> revealedIds = state.getListeners();
		Set<CommitId> outdatedIds = state.getPendingItems();
		return revealedIds.contains( commit ) || outdatedIds.contains( commit );

	}

	/**
	 * Concatenates the thread lists of every path for the commit; the order across paths follows
	 * the index's key set.
	 */
	@NotNull
	private List getCommentsForLine( @NotNull CommitId commitId, @NotNull ReviewState state )
	{
		assert commitId != null;
		assert state != null;

		KeyedListMap index = state.getKeyedMap();
		List<ThreadComment> lineItems = new ArrayList<>();
		Set<RepoPath> paths = index.keysFor( commitId );
		for( RepoPath path: paths )
		{
			List<ThreadComment> entries = index.listFor( commitId, path );
			lineItems.addAll( entries );
		}

		return lineItems;
	}

	/**
	 * Returns the commit-level items for the commit as a read-only view, or an empty list when the
	 * commit has none.
	 */
	@NotNull
	private List getLineEntries( @NotNull CommitId commitId, @NotNull ReviewState state )
	{
		assert commitId != null;
		assert state != null;

		Map<CommitId, List<FileReviewItem>> items = state.getSources();
		List<FileReviewItem> commitItems = items.get( commitId );
		if( commitItems == null )
		{
			List<Renderable> retVal = Collections.emptyList();
			assert retVal != null;
			return retVal;
		}

		List<FileReviewItem> lineItems = Collections.unmodifiableList( commitItems );
		assert lineItems != null;
		return lineItems;
	}

	private ActionBase createAddCommentAction( @NotNull CommitId id, @Nullable RepoPath path,
											   @Nullable Integer lineNumber, @NotNull ReviewContext context )
	{
		assert id != null;
		assert context != null;

		FileNode node = context.getDiffContext().getRepoState();
		return new AddCommentAction( this, Messages.get("Add Review Comment"), id, path, lineNumber, node );
	}

	/**
	 * Opens the add-comment dialog; the task receives the commit, the optional path and line, and
	 * the repository. Null path and line mean a commit-level comment.
	 */
	void addReviewComment( CommitId source, @Nullable RepoPath path, @Nullable Integer lineNumber,
								   @NotNull RootedRepository tree )
	{
		assert tree != null;

		DialogParent dialogParent = services.getDialogParent();
		CommentDialog dialog =
			CommentDialog.create( host.getDialogs().getParent().getShell(), dialogParent );
		dialog.open( new AddReviewCommentTask( this, dialog, source, lineNumber, path, tree, dialogParent ) );
	}

	/**
	 * Returns the same action so calls can be chained into menu.add.
	 */
	private ActionBase setSelected( ActionBase commentAction, boolean isActive )
	{
		commentAction.setSelected( isActive );
		return commentAction;
	}

	/**
	 * Does nothing without a review context for the repository; otherwise the deletion runs as a
	 * named task submitted to the file tree.
	 */
	final void deleteCommentsFor( RootedRepository tree, List<ReviewCommentItem> comments )
	{
		if( repositories.lookupCommit( tree ) == null )
			return;

		DialogParent dialogParent = services.getDialogParent();
		services.getFileTree().submit( new DeleteCommentsTask( this, tree, dialogParent, comments ),
			new TaskName( "Delete Comment" ) );
	}

	/**
	 * Opens the edit dialog filled with the comment's current text; nothing happens without a
	 * review context.
	 */
	void openEditDialog( RootedRepository tree, ReviewCommentItem commentItem )
	{
		ReviewContext context = repositories.lookupCommit( tree );
		if( context == null )
			return;

		CommentRecord record = commentItem.getRecord();
		DialogParent cParent = services.getDialogParent();
		CommentDialog dialog =
			CommentDialog.createEdit( host.getDialogs().getParent().getShell(), cParent );
		dialog.setText( commentItem.getText() );
		dialog.open( new EditCommentTask( this, dialog, tree, cParent, record ) );
	}

	/**
	 * Opens an empty reply dialog tied to the comment's record; nothing happens without a review
	 * context.
	 */
	private void openReplyDialog( @NotNull RootedRepository tree, ReviewCommentItem commentItem )
	{
		assert tree != null;

		ReviewContext context = repositories.lookupCommit( tree );
		if( context == null )
			return;

		CommentRecord record = commentItem.getRecord();
		DialogParent cParent = services.getDialogParent();
		CommentDialog dialog =
			CommentDialog.createReply( host.getDialogs().getParent().getShell(), cParent );
		dialog.open( new ReplyCommentTask( this, dialog, tree, cParent, record ) );
	}

	/**
	 * Writes the pull request header, its latest commit details and, when useful, a list of
	 * versions. The current commit is bold and the other versions are links that matches handles.
	 */
	private void writePullRequestDetails( @NotNull RootedRepository tree, @NotNull ReviewPullRequest pullRequest,
										  @NotNull Renderer sink, @NotNull CommitId commitId,
										  @NotNull RenderOptions options )
	{
		assert tree != null;
		assert pullRequest != null;
		assert sink != null;
		assert commitId != null;
		assert options != null;

		ReviewState state = getState( tree );
		if( state == null )
			return;

		ReviewContext context = repositories.lookupCommit( tree );
		if( context == null )
			return;

		sink.indent( 2 );
		Style style = HtmlWriter.begin( sink, ThemeColors.commentHeaderBackground, ThemeColors.commentHeaderForeground );
		sink.write( "Pull request from " );
		sink.writeBold( pullRequest.getSourceRef().getBranchName() );
		sink.write( " to " );
		sink.writeBold( pullRequest.getTargetRef().getBranchName() );
		sink.write( " ('" );
		sink.write( pullRequest.getIdentifier().getText() );
		sink.write( "')" );
		HtmlWriter.end( sink, style );
		sink.setStyle( (Style)null );

		sink.indent( 1 );
		DiffRenderer.renderDetails( pullRequest.getLatestCommit().getInfo().getDetails(), sink, options );

		Map<CommitId, PullRequestItem> versions = state.getVersions();
		List<VersionNode> foundVersions = new ArrayList<>();
		List<CommitId> missingVersions = new ArrayList<>();
		// Every source commit is listed, and one without a version entry is reported as missing.
		for( CommitId versionId: pullRequest.getSourceCommits() )
		{
			PullRequestItem item = versions.get( versionId );
			if( !(item instanceof VersionNode) )
				missingVersions.add( versionId );
			else
				foundVersions.add( (VersionNode)item );
		}

		// Target commits count only when they carry comments in the state, so unrelated target
		// history stays out of the list.
		for( CommitId versionId: pullRequest.getTargetCommits() )
		{
			if( !hasFileState( versionId, state ) )
				continue;

			PullRequestItem item = versions.get( versionId );
			if( !(item instanceof VersionNode) )
				missingVersions.add( versionId );
			else
				foundVersions.add( (VersionNode)item );
		}

		foundVersions.sort( ( version, otherVersion ) ->
			Comparators.compare( version.getVersion().getCommitTime(), otherVersion.getVersion().getCommitTime() ) );

		// The list is skipped when it would show at most one found version and nothing missing;
		// for example, one found and one missing still prints both.
		if( foundVersions.size() <= 1 && missingVersions.isEmpty() )
			return;

		sink.indent( 2 );
		sink.writeBold( "Versions" );
		Style dateStyle = new Style( "table.auxiliary.foregroundDark" );
		for( VersionNode version: foundVersions )
		{
			GitCommitInfo commitInfo = version.getVersion();
			CommitId versionId = Assertions.nonNull( commitInfo.getId() );

			sink.indent( 1 );
			sink.write( "\u2022 " );
			boolean isSame = Objects.equals( versionId, commitId );
			if( isSame )
				sink.writeBold( CommitIdFormat.shorten( versionId ) );
			else
			{
				String commitName = CommitIdFormat.shorten( versionId );
				StringBuilder selectPullRequestUrl = new StringBuilder().append( "norterex://selectPullRequestVersion?" );
				PullRequestIdentifier identifier = pullRequest.getIdentifier();
				// Builds the link that matches parses: the identifier and the commit name joined
				// by a semicolon.
				String commitUrl = selectPullRequestUrl.append( identifier ).append( ";" ).append( versionId.getName() ).toString();
				sink.writeLink( commitName, commitUrl );
			}
			Date date = commitInfo.getDate();
			if( date != null )
			{
				sink.write( " from ", dateStyle );
				sink.write( host.getFormats().getDateFormat().format( date ) );
			}
			sink.write( " by ", dateStyle );
			String authorName = commitInfo.getAuthorName();
			String authorMail = commitInfo.getAuthorEmail();
			// Prefers the name shown as a mail link, falls back to the mail address, then to a
			// plain name, and finally to a placeholder.
			if( authorName != null && authorMail != null )
				sink.writeLink( authorName, "norterex://mailto?" + authorMail );
			else if( authorMail != null )
				sink.writeLink( authorMail, "norterex://mailto?" + authorMail );
			else if( authorName != null )
				sink.write( authorName );
			else
				sink.writeText( "<unknown>" );
		}

		for( CommitId missingVersion: missingVersions )
		{
			sink.indent( 1 );
			sink.write( "\u2022 " );
			sink.write( CommitIdFormat.shorten( missingVersion ) );
			sink.write( " (not yet pulled or not present anymore, try pulling branch ", dateStyle );
			sink.write( pullRequest.getSourceRef().getBranchName() );
			sink.write( ")", dateStyle );
		}
	}

	/**
	 * Writes one commit line in the foreground style, then resets the style so the details below
	 * are rendered plain.
	 */
	private void writeCommitDetails( @NotNull PullRequestCommit item, @NotNull Renderer sink,
									 @NotNull RenderOptions options )
	{
		assert item != null;
		assert sink != null;
		assert options != null;

		sink.setStyle( new Style( ColorSetting.FOREGROUND ) );
		PullRequestCommitNode.write( item, sink, host.getFileRoot() );

		sink.setStyle( (Style)null );
		sink.indent( 1 );
		DiffRenderer.renderDetails( item.getDetails(), sink, options );
	}

	/**
	 * Checks whether the reviewers listed in the comment text include the user, matching by name
	 * or by email; this is looser than isOwnComment, which needs both.
	 */
	private static boolean isAuthoredBy( @NotNull String text, @Nullable PersonInfo author,
										 @Nullable CommentIndex index )
	{
		assert text != null;

		if( author == null || index == null )
			return false;

		List<ReviewerRecord> all = index.getReviewers( text );
		for( ReviewerRecord reviewer: all )
		{
			boolean matchesName = Objects.equals( reviewer.getName(), author.getName() );
			boolean matchesMail = Objects.equals( reviewer.getEmail(), author.getEmail() );
			if( matchesName || matchesMail )
				return true;
		}

		return false;
	}

	/**
	 * Moves every comment that ReplyLookup recognizes out of the given collection into the
	 * returned set, so the collection must support removal through its iterator.
	 */
	private static Set extractReplies( @NotNull Collection<ReviewableComment> comments )
	{
		assert comments != null;

		Set<ReviewableComment> retVal = new HashSet<>();
		for( Iterator<ReviewableComment> iter = comments.iterator(); iter.hasNext(); )
		{
			ReviewableComment comment = iter.next();
			boolean isReply = ReplyLookup.find( comment ) != null;
			if( isReply )
			{
				iter.remove();
				retVal.add( comment );
			}
		}

		return retVal;
	}

	/**
	 * Moves comments that ThreadLookup ties to any of the replies' ids out of the collection into
	 * the returned set, using the same removal rule as extractReplies.
	 */
	private static Set extractRelatedComments( @NotNull Collection<ReviewableComment> comments,
											   @NotNull Set<ReviewableComment> replies )
	{
		assert comments != null;
		assert replies != null;

		Set<String> parentIds = new HashSet<>();
		for( ReviewableComment reply: replies )
		{
			parentIds.add( reply.getId() );
		}

		Set<ReviewableComment> retVal = new HashSet<>();
		for( Iterator<ReviewableComment> iter = comments.iterator(); iter.hasNext(); )
		{
			ReviewableComment comment = iter.next();
			boolean isReplyToCs = ThreadLookup.find( comment, parentIds ) != null;
			if( isReplyToCs )
			{
				iter.remove();
				retVal.add( comment );
			}
		}

		return retVal;
	}

	/**
	 * Groups commit-level comments (no file path) by the id of their target ref; records with a
	 * path are left to buildCommentThreads.
	 */
	@NotNull
	private static Map<CommitId, List<FileReviewItem>> groupByFile(
		@NotNull Collection<CommentRecord> records, @NotNull CommentIndex index,
		@Nullable PersonInfo author, @NotNull CommentLookup lookup )
	{
		assert records != null;
		assert index != null;
		assert lookup != null;

		Map<CommitId, List<FileReviewItem>> lineItems = new HashMap<>();
		for( CommentRecord record: records )
		{
			if( record.getFilePath() != null )
				continue;
			RefId refId = record.getTargetRef();
			List<FileReviewItem> items = lineItems.computeIfAbsent( Assertions.nonNull( refId.getId() ),
				x -> new ArrayList<FileReviewItem>() );
			String text = record.getText();
			List<String> reviewers = getReviewerNames( record, index );
			boolean isOwn = isOwnComment( record, author );
			boolean isAuthor = isAuthoredBy( text, author, index );
			// The own flag fills two constructor slots.
			FileReviewItem commentNode = new FileCommentNode( record, reviewers, isOwn,
				isAuthor, isOwn, lookup );
			items.add( commentNode );
		}

		return lineItems;
	}

	/**
	 * Builds per-commit, per-path thread lists: root comments are placed sorted, then each reply
	 * is inserted right after its parent. Replies whose parents never get placed are appended at
	 * the end of their line list.
	 */
	@NotNull
	private static KeyedListMap buildCommentThreads( @NotNull Collection<CommentRecord> records,
														@NotNull CommentIndex index,
														@Nullable PersonInfo author,
														CommentLookup lookup )
	{
		assert records != null;
		assert index != null;

		KeyedListMap lineIndex = new KeyedListMap();

		List<CommentRecord> candidates = new ArrayList<>();
		for( CommentRecord record: records )
		{
			// Only comments tied to both a file and a location take part in threading.
			if( record.getFilePath() != null && record.getTargetLocation() != null )
				candidates.add( record );
		}
		if( candidates.isEmpty() )
			return lineIndex;

		// Collect all threads
		CommentGraph threadGraph = CommentGraph.create( );

		for( CommentRecord child: candidates )
		{
			List<String> childReviewers = getReviewerNames( child, index );
			boolean isOwn = isOwnComment( child, author );
			boolean isAuthor = isAuthoredBy( child.getText(), author, index );
			ThreadComment item = new ThreadComment( child, childReviewers, isOwn, isAuthor, isOwn, lookup );
			threadGraph.put( child.getId(), item );
		}

		CommentGraph graph = CommentGraph.create( );
		Set<CommentRef> threadKeys = threadGraph.keys();
		for( CommentRef key: threadKeys )
		{
			Set<ThreadComment> children = threadGraph.getChildren( key );
			for( ThreadComment child: children )
			{
				CommentRecord record = child.getRecord();
				CommentRef parentId = record.getParentRef();
				// Root comments go straight into their commit and path list, which is re-sorted
				// after each add.
				if( parentId == null )
				{
					CommitId commitId = child.getCommitId();
					List<ThreadComment> lines = Assertions.nonNull( lineIndex.getList( commitId,
						Assertions.nonNull( child.getPath() ), true ) );
					lines.add( child );
					lines.sort( CommentOrder.ORDER );
				}
				else
				{
					Set<ThreadComment> parents = threadGraph.getChildren( parentId );
					int parentCount = parents.size();
					// A reply needs exactly one parent with that id; a missing or duplicated
					// parent logs a warning and the reply is left out.
					if( parentCount != 1 )
					{
						LOG.warn( "No unique in-reply-to comment " + parentId + " for " + record.getId() + " not found." );
						continue;
					}

					ThreadComment parent = parents.iterator().next();
					child.setParent( parent );
					graph.put( parent, child );
				}
			}
		}

		// Insert threads into parents
		while( !graph.isEmpty() )
		{
			boolean insertedAny = false;
			Set<ThreadComment> currentParents = new HashSet<>( graph.keys() );
			for( ThreadComment parent: currentParents )
			{
				CommitId commitId = parent.getCommitId();
				List<ThreadComment> lines = Assertions.nonNull( lineIndex.getList(
					commitId, Assertions.nonNull( parent.getPath() ), true ) );

				int index2 = lines.indexOf( parent );
				if( index2 < 0 )
					continue;

				Set<ThreadComment> children = graph.getChildren( parent );
				List<ThreadComment> orderedChildren = CollectionUtils.sorted(
					children, CommentOrder.ORDER );

				graph.remove( parent );
				// Children go right after the parent, so their own replies land right after them
				// later and the list reads depth first.
				lines.addAll( index2 + 1, orderedChildren );

				insertedAny = true;
			}

			// No progress means the remaining parents are never in any list, so looping further
			// would not end.
			if( !insertedAny )
				break;
		}

		// Leftover replies are appended unordered to the end of their own line list, so they are
		// still shown.
		if( !graph.isEmpty() )
		{
			LOG.warn( "Some comments could not be attached to their parents -- "
				+ "attaching them to the end of the line now." );
			List<ThreadComment> parents = CollectionUtils.sorted( graph.keys(), CommentOrder.ORDER );
			for( ThreadComment parent: parents )
			{
				Set<ThreadComment> children = graph.getChildren( parent );

				for( ThreadComment child: children )
				{
					CommitId commitId = child.getCommitId();
					List<ThreadComment> lines = Assertions.nonNull( lineIndex.getList( commitId, Assertions.nonNull( child.getPath() ), true ) );
					lines.add( child );
				}
			}
		}

		return lineIndex;
	}

	/**
	 * The user owns a comment only when both name and email equal the record author's.
	 */
	private static boolean isOwnComment( @NotNull CommentRecord record, @Nullable PersonInfo author )
	{
		assert record != null;

		if( author == null )
			return false;

		String name = author.getName();
		String email = author.getEmail();
		PersonInfo info = record.getAuthor();
		return Objects.equals( info.getName(), name ) && Objects.equals( info.getEmail(), email );
	}

	/**
	 * Reviewer names come from the records the index reads from the comment text.
	 */
	private static List getReviewerNames( @NotNull CommentRecord parent,
										  @NotNull CommentIndex index )
	{
		assert parent != null;
		assert index != null;

		List<String> retVal = new ArrayList<>();
		List<ReviewerRecord> reviewers = index.getReviewers( parent.getText() );
		for( ReviewerRecord reviewer: reviewers )
		{
			retVal.add( reviewer.getName() );
		}

		return retVal;
	}

	/**
	 * Returns the pull requests whose source or target commits contain the commit, in
	 * PullRequestOrder.
	 */
	@NotNull
	private static List<ReviewPullRequest> findPullRequests( @NotNull CommitId id, @NotNull PullRequestSet pullRequests )
	{
		assert id != null;
		assert pullRequests != null;

		List<ReviewPullRequest> retVal = new ArrayList<>();
		Collection<ReviewPullRequest> all = pullRequests.getPullRequests( true );
		for( ReviewPullRequest pullRequest: all )
		{
			boolean containsSource = pullRequest.getSourceCommits().contains( id );
			if( !containsSource )
			{
				boolean containsTarget = pullRequest.getTargetCommits().contains( id );
				if( !containsTarget )
					continue;
			}

			retVal.add( pullRequest );
		}

		retVal.sort( PullRequestOrder.ORDER );
		return retVal;
	}

	/**
	 * Indent in pixels: 20 per ancestor, so a reply to a reply gets 40 and a root gets 0.
	 */
	private static int getNestingDepth( ThreadComment comment )
	{
		ThreadComment parent = comment.getParent();
		if( parent == null )
			return 0;

		return 20 + getNestingDepth( parent );
	}

	/**
	 * A commit has comments in the state when it has commit-level items or appears among the
	 * inline comment keys; writePullRequestDetails uses this to choose target commits.
	 */
	private static boolean hasFileState( CommitId commitId, @NotNull ReviewState state )
	{
		assert state != null;

		Map<CommitId, List<FileReviewItem>> fileItems = state.getSources();
		List<FileReviewItem> items = fileItems.get( commitId );
		if( items != null && items.size() > 0 )
			return true;

		KeyedListMap index = state.getKeyedMap();
		Set<CommitId> commitIds = index.keys();
		return commitIds.contains( commitId );
	}
}
