/*
 * Opens or creates a repository chosen through an UpdateRequest and shows it in a frame.
 * updateRepository builds the environment config and gives up with a missing-DVCS report when
 * neither the Git executable nor the repo options are available. Otherwise it starts the request
 * with an OpenRepositoryCallback, whose run calls back into runUpdate. runUpdate resolves or
 * registers the repository inside the grouping's atomic write, then either opens it through the
 * StatusService or queues an init task on the frame that RepoOpener returns.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.NorteRexHost;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenRepositoryHandler implements CommitConsumer
{
	private final NorteRexHost repositoryManager;
	private final RecentPaths workspace;
	private final StatusService listener;
	private final SearchPathFilter executor;
	private final UpdateSettings settings;

	public OpenRepositoryHandler( @NotNull NorteRexHost repositoryManager,
								  @NotNull RecentPaths workspace,
								  @NotNull StatusService listener,
								  @NotNull SearchPathFilter executor,
								  @NotNull UpdateSettings settings )
	{
		this.repositoryManager = repositoryManager;
		this.workspace = workspace;
		this.listener = listener;
		this.executor = executor;
		this.settings = settings;
	}

	@Override
	public void accept( @NotNull RepositoryFrame frame )
	{
		// Passing the frame lets its repository model choose the group and lets its close state
		// set the request's first flag.
		updateRepository( frame, frame.getDialogParent() );
	}

	public void update( @NotNull final DialogParent parent )
	{
		// With no frame, the group lookup gets a null model and the request's first flag is false.
		updateRepository( null, parent );
	}

	private void updateRepository( final @Nullable RepositoryFrame frame, @NotNull final DialogParent parent )
	{
		final ClientEnvironmentConfig config = repositoryManager.getActionRegistry().createEnvironmentConfig( false, parent );
		final HgEnvironmentConfig repoSettings = repositoryManager.getMenuBar().resolve( parent );

		final CgGitExecutable gitExecutable = config.getGitExecutable();
		final RepoOptions options = repoSettings.getOptions();
		// Either tool being available is enough to go on, and the report is shown only when both
		// are missing.
		if ( !gitExecutable.isAvailable() && !options.isAvailable() )
		{
			repositoryManager.reportMissingDvcs( GitMessages.gitNotConfigured(), parent );
			return;
		}

		// The first flag is true only when a frame exists and refuses to close.
		UpdateRequest request = new UpdateRequest(
				frame != null && !frame.canClose(),
				gitExecutable,
				options,
				repositoryManager.getAppContext(),
				workspace,
				executor,
				settings,
				parent );
		request.start( new OpenRepositoryCallback( this, frame, config, request, parent ) );
	}

	final void runUpdate( final @Nullable RepositoryFrame frame, final ClientEnvironmentConfig config, final UpdateRequest request, final DialogParent parent )
	{
		final Path path = request.getPath();
		final boolean createFlag = request.isCreate();
		final boolean showFlag = request.isShow();

		RepositoryModel context = frame != null ? frame.getRepositoryModel() : null;
		final RepositoryGrouping grouping = repositoryManager.getHgService();
		// resolves the repository, registers its submodules and re-adds it if its flag differs
		StoredRepository repository = ( StoredRepository )grouping.writeAtomically( () -> {
			RepositoryGroup group = grouping.findGroupFor( path, context );
			StoredRepository found = resolveRepository( path, grouping, config.getGitExecutable().getConfig(), createFlag, group );
			Path adminPath = found.getPath();
			// Submodules are registered only in the create case, in the same group and with a true
			// flag. A GitException while loading the mapping skips them all and does not fail the
			// update.
			if ( createFlag )
			{
				try
				{
					final SubmoduleMapping refToUrlMapper = SubmoduleMapping.load( adminPath );
					if ( refToUrlMapper != null )
					{
						for ( final Path submodulePath : refToUrlMapper.getPaths() )
						{
							grouping.findOrAddRepository( submodulePath, true, group );
						}
					}
				}
				catch ( GitException e )
				{
					//ignore
				}
			}
			// A repository already known with the other flag is replaced, unless it is active. An
			// active one is just opened, and null is returned so that runUpdate stops after the
			// atomic write.
			if ( found.isGit() != createFlag )
			{
				if ( found.isActive() )
				{
					listener.openRepository( found, null, false, false );
					return null;
				}

				grouping.removeRepository( found );
				// Re-adding uses the stored path of the entry that was found, not the requested
				// path.
				found = grouping.findOrAddRepository( adminPath, createFlag, group );
			}
			return found;
		} );
		if ( repository == null )
		{
			return;
		}

		// Without the show flag, the repository is opened in the given frame, passing whether that
		// frame's model is active.
		if ( !showFlag )
		{
			listener.openRepository( repository, frame, context != null && context.isActive(), false );
			return;
		}

		// Only a ProjectTreeNode or CloneTargetWindow is accepted here; any other frame type ends in
		// WrappedScanException.
		final RepositoryFrame repaintFrame = RepoOpener.getOrCreateRepo( frame, createFlag, listener );
		if ( repaintFrame instanceof ProjectTreeNode )
		{
			ProjectView view = ( ( ProjectTreeNode )repaintFrame ).getView();
			if ( view instanceof RepositoryTab )
			{
				final RepositoryTab tab = ( RepositoryTab )view;
				// Both init branches read the default branch from the main Git settings and queue
				// the same InitRepositoryAction on the clone context.
				String branchName = repositoryManager.getAppContext().getMainSettings().getGitSettings().getDefaultBranch();
				CloneContext cloneContext = tab.getCloneContext();
				cloneContext.getTaskQueue().add( new InitRepositoryAction( repository, branchName, cloneContext ) );
			}
			else
			{
				RepositoriesView repoView;
				// Any view that is not a RepositoryTab is cast straight to the repositories view, so
				// another view type fails with ClassCastException.
				repoView = ( RepositoriesView )view;
				repoView.getOperationRunner().getQueue().enqueue( new InitRepositoryTask( repository, repoView, repositoryManager.getMenuBar().resolve( parent ) ) );
			}
		}
		else if ( repaintFrame instanceof CloneTargetWindow )
		{
			CloneTargetWindow tab = ( CloneTargetWindow )repaintFrame;
			String branchName = repositoryManager.getAppContext().getMainSettings().getGitSettings().getDefaultBranch();
			CloneContext cloneContext = tab.getCloneContext();
			cloneContext.getTaskQueue().add( new InitRepositoryAction( repository, branchName, cloneContext ) );
		}
		else
		{
			throw new WrappedScanException();
		}
	}

	/**
	 * Looks the path up first. Only an unknown path is resolved to its work-tree root and added
	 * through the finder, so a path already registered is returned as it is.
	 */
	public static StoredRepository resolveRepositoryWithEntry( Path repositoryPath,
													  RepositoryGrouping grouping,
													  FileFilters mode,
													  @NotNull final RepositoryFinder finder,
													  @Nullable RepositoryGroup group )
	{
		StoredRepository repository = grouping.findRepository( repositoryPath );
		if ( repository != null )
		{
			return repository;
		}

		Path resolved = JGitRepository.resolveWorkTreeRoot( repositoryPath, mode );
		return grouping.findOrAddResolvedRepository( resolved, finder, group );
	}

	public static StoredRepository resolveRepository( Path repositoryPath,
											 RepositoryGrouping model,
											 FileFilters filesystemMode,
											 boolean create,
											 @Nullable RepositoryGroup group )
	{
		StoredRepository repository = model.findRepository( repositoryPath );
		if ( repository != null )
		{
			return repository;
		}

		// With create false, the path is registered as given, and only creation resolves it to the
		// work-tree root first.
		Path resolved = create ? JGitRepository.resolveWorkTreeRoot( repositoryPath, filesystemMode ) : repositoryPath;
		return model.findOrAddRepository( resolved, create, group );
	}
}
