/*
 * Follow-up action that finishes a detached SVN clone by fetching all revisions and joining them
 * with the current detached HEAD. canRun refuses while the repository is merging or rebasing, and
 * shows a warning only when a dialog parent is available. runDetachedJoin runs the SVN fetch,
 * drops the detached-clone entry for the root, then runs the join. Each step reports progress into
 * one shared display.
 */
package norterex;

import com.miratra.q.io.FileNames;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SvnDetachedJoinAction extends RepositoryFollowUpAction<ClientEnvironmentFactory> {
	private static final JdkLogger LOG = LoggerFactory.getLogger ( "norterex.clone.svn" );

	@NotNull
	private final RootedRepository repository;

	/**
	 * Decides whether messages name a sub-path of the SVN repository or the whole repository.
	 */
	private final RepoPath repositoryInfo;
	private final ClientEnvironmentFactory clientFactory;
	/**
	 * Used between fetch and join to remove the detached-clone entry for the repository root.
	 */
	private final DetachedFetchManager joiner;

	public SvnDetachedJoinAction (
			@NotNull final RootedRepository repository,
			@NotNull final RepoPath repositoryInfo,
			@NotNull final ClientEnvironmentFactory clientFactory,
			@NotNull final DetachedFetchManager joiner,
			@NotNull final AbstractTreeOperation actionContext,
			@NotNull final FileActionHandler convertKind,
			@NotNull final NodeListener baseChecker,
			@NotNull final NoticePlace restoreStrategy ) {
		// describeClone is static so it can be called before the fields are assigned.
		super ( repository, actionContext, convertKind, baseChecker, restoreStrategy, "Join SVN repository", "repository-svn-clone", describeClone ( repositoryInfo ), "svn-join", false );

		this.repository = repository;
		this.repositoryInfo = repositoryInfo;
		this.clientFactory = clientFactory;
		this.joiner = joiner;
	}

	@Override
	protected String getFinishMessage ( @NotNull final RootedRepository repository, @NotNull final Renderer task ) {
		task.append ( "All revisions for the repository " );
		// The emphasized path appears only for a non-root location.
		if ( !repositoryInfo.isRoot() ) {
			task.append ( "at " );
			task.setEmphasized ( true );
			task.append ( PathFormatter.format ( repositoryInfo ) );
			task.setEmphasized ( false );
		}
		task.append ( " have been fetched. To finish the clone, " );
		task.append ( RepositoryLabels.getProductName() );
		task.append ( " needs to join your current, detached HEAD with these fetched revisions. " );
		task.append ( RepositoryLabels.getProductName() );
		task.append ( " will try joining automatically when it is idle." );
		// The explanatory text goes into the renderer; the returned string is a separate short
		// label.
		return "Finish Clone";
	}

	@Override
	protected boolean canRun ( @NotNull final RootedRepository context, @Nullable final DialogParent parentForDialog ) {
		if ( !hasPendingMergeState ( context ) ) {
			return true;
		}

		// Without a parent, the refusal is silent and only the false result signals it.
		if ( parentForDialog != null ) {
			Dialogs.showWarning ( "sgCloneSvnDetachedJoinNotPossibleInMergingOrRebasingState", "SVN Repository", "Joining is not possible while repository is in merging or rebasing state.", "Finish the merge or rebase before, then invoke the join again.", false, parentForDialog );
		}

		return false;
	}

	@Override
	protected void runDetachedJoin (
			@NotNull final RootedRepository repository,
			@NotNull final ClientEnvironmentFactory envFactory,
			@NotNull final Output outputMonitor,
			@NotNull final OperationChangeListener details,
			@NotNull final ProgressDisplay progressReporter,
			@NotNull final ProgressMonitor output ) throws OperationFailedException {
		progressReporter.setText ( Messages.format ( "Finishing detached clone for " + FileNames.toDisplayString ( repository.getRoot() ) ) );

		try (
				final RepositoryClientEnvironment clientEnvironment = envFactory.createClientEnvironment ( repository ); ) {
			// Fetch covers the 0-to-8 part of 10 progress units, and the join covers 8 to 10.
			clientEnvironment.getSvnFetch().run ( CommandListener.DEFAULT, ProgressSplit.create ( progressReporter, 0L, 8L, 10L ) );
			// Reached only when the fetch did not throw, so a failed fetch leaves the entry in
			// place.
			joiner.removeLocalClone ( repository.getRoot() );

			LOG.info ( "Finishing detached clone for " + repository );
			clientEnvironment.getSvnJoin().run ( true, false, CommandListener.DEFAULT, ProgressSplit.create ( progressReporter, 8L, 10L, 10L ) );
		}
	}

	@NotNull
	public RootedRepository getRepository() {
		return repository;
	}

	private boolean hasPendingMergeState ( @NotNull final RootedRepository context ) {
		try (
				final RepositoryClientEnvironment clientEnvironment = clientFactory.createClientEnvironment ( context ); ) {
			final LocalGitRepository repository = clientEnvironment.getRepositoryHandle();
			// Any one of merging, rebasing or interactive rebase counts as pending.
			return repository.isMerging() || repository.isRebasing() || repository.isInteractiveRebase();
		}
	}

	private static String describeClone ( final RepoPath repositoryInfo ) {
		if ( repositoryInfo.isRoot() ) {
			return "Completed cloning of repository.";
		} else {
			// Spaces become no-break spaces, so a wrapped message keeps the path on one line.
			return "Completed cloning of " + PathFormatter.format ( repositoryInfo ).replace ( ' ', '\u00a0' ) + ".";
		}
	}
}
