/*
 * Computes what a repository list shows for each repository and pushes it to a
 * RepositoryStateListener. That covers the local state (changed flag, branch name, empty flag),
 * the tracking state (ahead, behind, tracked branch) and whether the remote branch has moved. The
 * static helpers query Git through pooled ClientEnvironments and release each one in finally. The
 * instance form relays ready-made RepositoryDetails from a RepoModel when the model updates.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryStateUpdater implements StateListener<RepoModel>
{
	private static final JdkLogger LOG = LoggerFactory.getLogger( "norterex.repository.details" );

	/**
	 * Receives the states relayed by updateDetails, whereas the static helpers take their listener
	 * as an argument.
	 */
	private final RepositoryStateListener listener;

	public static void refreshState( final Path path, final ClientEnvironmentPool environments, final RepositoryStateListener stateListener, final CancelToken cancelToken ) throws CancelledException
	{
		// The environment goes back to the pool even when the computation is cancelled or fails,
		// and the listener is told only after a successful computation.
		final ClientEnvironment environment = environments.acquire( new FilePath( path ) );
		final TrackingStatus trackingStatus;

		try
		{
			trackingStatus = TrackingStatus.compute( environment, cancelToken );
		}
		finally
		{
			environments.release( environment );
		}

		notifyDetailsWithState( path, trackingStatus, stateListener );
	}

	public static void updateState( Path path, RepositoryLocalState localState, ClientEnvironment environment, RepositoryStateListener stateListener, CancelToken cancelToken ) throws GitException
	{
		// The local state is pushed first, then marked as updated, so the mark always follows the
		// new values.
		updateLocal( path, localState, environment, stateListener, cancelToken );
		stateListener.markLocalStateUpdated( path );
	}

	public static void updateStateWithExecutable( Path path, @NotNull ClientEnvironmentPool environments, ClientEnvironmentConfig config, RepositoryStateListener stateListener, CancelToken cancelToken )
			throws GitException
	{
		final boolean changed = updateRemoteCommit( path, environments, config, cancelToken );

		// False also covers every case where no remote commit could be compared, such as no
		// current branch or no usable remote.
		stateListener.setRemoteChanged( path, changed );
	}

	public static void notifyState( Path path, RepositoryStateListener stateListener )
	{
		// Resets the remote flag without any Git query.
		stateListener.setRemoteChanged( path, false );
	}

	/**
	 * Runs local state, tracking state and remote state in that order, sharing one ClientEnvironmentPool
	 * for the last two; none of these steps can be cancelled.
	 */
	public static void updateLocalAndRemote( @NotNull Path path,
							   @NotNull RepositoryLocalState localState,
							   @NotNull ClientEnvironment environment,
							   @NotNull RepositoryStateListener stateListener,
							   @NotNull ProgressMonitor progress ) throws GitException
	{
		progress.setText( Messages.get( "Updating local state" ) );
		updateState( path, localState, environment, stateListener, CancelToken.NONE );

		// A pool built from the caller's environment lets the pool-based helpers below work with
		// it.
		ClientEnvironmentPool environments = ClientEnvironmentPool.forEnvironment( environment );
		refreshState( path, environments, stateListener, CancelToken.NONE );

		progress.setText( Messages.get( "Updating remote state" ) );

		updateStateWithExecutable( path, environments, environment.getConfig(), stateListener, CancelToken.NONE );
	}

	public static void notifyDetails( RepositoryDetails details, RepositoryStateListener stateListener )
	{
		RepoRoot root = details.getRoot();
		RepositoryStatus status = root.getStatus();
		ModifiedState workingTreeState = details.getWorkingTreeState();
		ModifiedState indexState = details.getIndexState();

		// For example, status EMPTY with tracking IN_SYNC and both trees UNMODIFIED gives false. A
		// null status is not counted as changed, but tracking or modified trees still are.
		final boolean changed =
				( status != null && status != RepositoryStatus.VALID && status != RepositoryStatus.EMPTY ) ||
						details.getTrackingState() != TrackingSync.IN_SYNC ||
						workingTreeState != ModifiedState.UNMODIFIED ||
						indexState != ModifiedState.UNMODIFIED;
		final GitRef branch = root.getCurrentBranch();
		// A missing current branch is sent as an empty name, and the last argument is true only
		// for EMPTY status.
		stateListener.setLocalState( root.getPath(), changed, branch != null ? branch.getShortName() : "", status == RepositoryStatus.EMPTY );
	}

	public static void notifyDetailsWithState( @NotNull Path repositoryPath, @Nullable TrackingStatus trackingStatus, @NotNull RepositoryStateListener stateListener )
	{
		// A null tracking status is reported as 0 ahead, 0 behind and no tracked branch.
		stateListener.setTrackingState(
				repositoryPath,
				trackingStatus != null ? trackingStatus.getAhead() : 0,
				trackingStatus != null ? trackingStatus.getBehind() : 0,
				trackingStatus != null && trackingStatus.getTrackedBranch() != null ? trackingStatus.getTrackedBranch().getShortName() : null );
	}

	public RepositoryStateUpdater( RepositoryStateListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void showDetails( @NotNull RepoModel model, boolean rootChanged )
	{
	}

	@Override
	public void updateDetails( @NotNull RepoModel model, boolean rootChanged )
	{
		// Iterates over a copy of the nodes held in a HashSet, so the order in which nodes are
		// reported is not fixed.
		final Set<ModelNode> nodes = new HashSet<>( model.getNodes() );

		for ( ModelNode node : nodes )
		{
			final RepositoryDetails details = model.getDetails( node.getKey() );
			if ( details == null )
			{
				continue;
			}

			notifyDetails( details, listener );

			final ModelEntry entry = model.getEntry( node );
			final TrackingInfo trackingInfo = entry != null ? entry.getTrackingInfo() : null;
			// Local state goes out for every node that has details, but tracking state only for
			// nodes whose entry carries tracking info.
			if ( trackingInfo != null )
			{
				notifyDetailsWithState( node.getPath(), trackingInfo.getTrackingStatus(), listener );
			}
		}
	}

	private static void updateLocal( Path path, RepositoryLocalState localState, ClientEnvironment environment, RepositoryStateListener stateListener, CancelToken cancelToken ) throws GitException
	{
		// The changed flag sent below is the negation of this result, and passing false requires
		// the top-level path itself to be a repository.
		boolean upToDate = isStateUpToDate( new FilePath( path ), false, localState, ClientEnvironmentPool.forEnvironment( environment ), cancelToken );

		LocalGitRepository repository = environment.getRepository();
		GitRef branch = repository.getCurrentBranch();
		// The empty flag given to the listener is the result of isClean().
		boolean empty = repository.isClean();

		stateListener.setLocalState( path, !upToDate, branch != null ? branch.getShortName() : "", empty );
	}

	private static boolean isStateUpToDate( @NotNull GitContext context, boolean ignoreExclusive, RepositoryLocalState localState, @NotNull ClientEnvironmentPool environments, @NotNull CancelToken cancelToken ) throws GitException
	{
		// Checked on entry to each recursive call, so cancellation takes effect between
		// submodules, although the submodule listing itself uses CancelToken.NONE.
		CancelledException.throwIfCancelled( cancelToken );

		ClientEnvironment environment = environments.acquire( context );
		try
		{
			// Only the recursive submodule calls pass true, and there a submodule path that is not
			// a repository counts as up to date.
			if ( ignoreExclusive )
			{
				if ( !environment.isRepository() )
				{
					return true;
				}
			}

			LocalGitRepository repository = environment.getRepository();
			List<?> listedSubmodules = environment.getSubmodules().list( false, localState.getFilter(), CancelToken.NONE );

			Set<RepoPath> submodulePaths = RepositoryScanner.scan( SubmoduleContext.fromRepository( repository ), false, environment.getGitSettings() ).getPaths();
			// A submodule listed by the environment but not found by the scanner makes the state
			// out of date at once, before any recursion.
			if ( !submodulePaths.containsAll( listedSubmodules ) )
			{
				return false;
			}

			// every submodule has to be up to date as well
			for ( RepoPath submodulePath : submodulePaths )
			{
				FilePath submoduleFilePath = FilePath.resolve( context, submodulePath );
				if ( !isStateUpToDate( submoduleFilePath, true, localState, environments, cancelToken ) )
				{
					return false;
				}
			}

			return true;
		}
		finally
		{
			environments.release( environment );
		}
	}

	private static boolean updateRemoteCommit( Path path, @NotNull ClientEnvironmentPool environments, ClientEnvironmentConfig config, CancelToken cancelToken ) throws GitException
	{
		final FilePath filePath = new FilePath( path );
		final ClientEnvironment environment = environments.acquire( filePath );
		GitRef remoteBranch;
		try
		{
			LocalGitRepository repository = environment.getRepository();
			// Skipped repositories and repositories without a current branch report no remote
			// change.
			if ( ClientEnvironment.isSkipped( repository, environment.getGitSettings() ) )
			{
				return false;
			}

			GitRef localBranch = repository.getCurrentBranch();
			if ( localBranch == null )
			{
				return false;
			}

			GitRef pushedLocalName = RepositoryConfig.getUpstream( localBranch, environment );
			// An upstream that is a remote branch is used directly; otherwise the branch of the
			// same name on a chosen remote is used.
			if ( pushedLocalName != null && pushedLocalName.isRemoteBranch( true ) )
			{
				remoteBranch = pushedLocalName;
			}
			else
			{
				List<ExcludedRef> originRemotes = RepositoryConfig.load( repository, environment.getGitSettings() ).getRemotes();
				NameSource originMap = null;
				// With exactly one remote, it is chosen whether or not it is the default. With
				// several, the first default one is chosen. With none, or with no default among
				// several, the result is false.
				if ( originRemotes.size() == 1 )
				{
					originMap = originRemotes.get( 0 );
				}
				else
				{
					for ( ExcludedRef originSpec : originRemotes )
					{
						if ( originSpec.isDefault() )
						{
							originMap = originSpec;
							break;
						}
					}
				}

				if ( originMap == null )
				{
					return false;
				}

				remoteBranch = GitRef.remote( originMap.getName(), localBranch.getBranchName() );
				// The remote-tracking ref must already exist locally, so a branch never fetched
				// from that remote reports no change.
				if ( !RefLister.getRemoteRefs( repository ).contains( remoteBranch ) )
				{
					return false;
				}
			}

			// The chosen remote must also appear among the repository's remote names.
			if ( !Assertions.containsName( remoteBranch.getRemote(), repository.getRemoteNames() ) )
			{
				return false;
			}
		}
		finally
		{
			// The environment is released before the ls-remote query, so it is not held while the
			// remote is contacted.
			environments.release( environment );
		}

		// Asks the remote for its current commit of the plain branch name, using the remote part
		// of remoteBranch.
		final CommitId remoteCommit = new GitLsRemote( path, config.getGitExecutable(), environment.getCredentials() ).findRef( remoteBranch.getRemoteOrThrow(), GitRef.branch( remoteBranch.getBranchName() ), CommandListener.SILENT, cancelToken );
		if ( remoteCommit == null )
		{
			LOG.debug( "Could not determined remote commit for '" + remoteBranch + "'." );
			return false;
		}

		// A fresh environment is acquired for the local checks that follow.
		final ClientEnvironment refreshedEnvironment = environments.acquire( filePath );
		try
		{
			// For example, if the remote points to a commit not yet fetched, containsCommit is
			// false and the result is true without the ancestry walk. Otherwise the result is the
			// negation of isAncestor.
			return !refreshedEnvironment.getRepository().containsCommit( remoteCommit ) || !RevisionGraphWalker.isAncestor( remoteBranch, new CommitIdView( remoteCommit ), refreshedEnvironment.getRepository(), cancelToken );
		}
		finally
		{
			environments.release( refreshedEnvironment );
		}
	}
}
