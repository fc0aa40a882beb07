/*
 * Opens a Git config file for editing, in one of two variants fixed at construction by the global
 * flag. With global set, the action is always enabled and queues an EditGitConfigOperation with a
 * null root. Otherwise it needs a repository root from the context, and queues the operation only
 * when that root's status is VALID.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class EditGitConfigAction extends AbstractRepoAction
{
	private final EditConfigSource source;
	private final RepositoryDescriptor descriptor;
	private final PathProvider pathProvider;
	private final boolean global;

	/**
	 * Passes global as false, giving the root-based variant.
	 */
	public static AbstractRepoAction create( EditConfigSource source, PathProvider pathProvider, RepositoryDescriptor descriptor, RepoView view )
	{
		return new EditGitConfigAction( false, source, pathProvider, descriptor, view );
	}

	/**
	 * Passes global as true, giving the variant that is always enabled and runs with a null root.
	 */
	public static AbstractRepoAction createForRepository( EditConfigSource source, PathProvider pathProvider, RepositoryDescriptor descriptor, RepoView view )
	{
		return new EditGitConfigAction( true, source, pathProvider, descriptor, view );
	}

	private EditGitConfigAction( final boolean global, EditConfigSource source, PathProvider pathProvider, RepositoryDescriptor descriptor, RepoView view )
	{
		super( view );

		this.source = source;
		this.global = global;
		this.descriptor = descriptor;
		this.pathProvider = pathProvider;
	}

	@Override
	public boolean isEnabled( @NotNull ActionContext context )
	{
		if ( global )
		{
			return true;
		}

		// A file node is enough on its own because resolveTarget prefers it over the target's
		// root.
		if ( context.getFileNode() != null )
		{
			return true;
		}

		ActionTarget target = context.getTarget();
		if ( target == null )
		{
			return false;
		}

		// Without a root, applicability depends on a selected target whose repository node is
		// available.
		return target.getRoot() != null;
	}

	@Override
	public void perform( @NotNull ActionContext context )
	{
		// A null path from the provider ends the action in both variants before any task is
		// queued.
		final Path configPath = pathProvider.getPath();
		if ( configPath == null )
		{
			return;
		}

		if ( global )
		{
			repoView.getFileTree().runTask( new EditGitConfigOperation( null, configPath, source, descriptor ) );
			return;
		}

		RepoRoot root = resolveTarget( context );
		// Editing only proceeds when the repository status is VALID; otherwise the action silently
		// does nothing.
		if ( root.getStatus() != RepositoryStatus.VALID )
		{
			return;
		}

		repoView.getFileTree().runTask( new EditGitConfigOperation( root, configPath, source, descriptor ) );
	}

	private RepoRoot resolveTarget( @NotNull ActionContext context )
	{
		// The file node wins, and the target's root is used only when no file node is set, which
		// matches the order isEnabled checks them in.
		RepoRoot root = context.getFileNode();
		if ( root == null )
		{
			root = Check.notNull( context.getTarget() ).getRoot();
		}
		return root;
	}
}
