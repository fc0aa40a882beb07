/*
 * Picks which Git config file to edit and hands it to a ConfigEditor, or returns a result that
 * shows a not-found message. With a root it edits the config file in the root's admin directory
 * and refreshes the descriptor afterwards. With a null root it edits .gitconfig in the home
 * directory taken from the executable config for path.
 */
package norterex;

import com.miratra.common.io.PathNames;
import com.miratra.git.core.executable.CgGitExecutable;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditGitConfigOperation implements ExecuteCallback
{
	private final RepoRoot root;
	/**
	 * Read only when root is null, to find the home directory.
	 */
	private final Path path;
	private final EditConfigSource source;
	private final RepositoryDescriptor descriptor;

	protected EditGitConfigOperation( @Nullable RepoRoot root, Path path, EditConfigSource source, RepositoryDescriptor descriptor )
	{
		this.root = root;
		this.path = path;
		this.source = source;
		this.descriptor = descriptor;
	}

	@Nullable
	public Result execute( @NotNull ClientEnvironmentFactory environmentFactory, @NotNull ProgressDisplay context, @NotNull ProgressMonitor cancelToken, @NotNull DialogParent parent ) throws GitException
	{
		final Path configPath;
		if ( root != null )
		{
			configPath = JGitRepository.resolveAdminDir( root.getPath() ).resolve( "config" );
		}
		else
		{
			configPath = CgGitExecutable.getConfigForPath( path ).getHomeDirectory().toPath().resolve( ".gitconfig" );
		}
		// A missing or non-regular file stops here, and the returned result shows the dialog later
		// instead of raising an error.
		if ( !Files.isRegularFile( configPath ) )
		{
			return dialogParent -> Dialogs.createMessage( "sgGitConfigEditConfigNotFound", "Edit Config", "The file " + PathNames.toDisplayString( configPath ) + " was not found.", "The file " + GlobUtils.toQuotedString( configPath ) + " could not be opened for editing.", false, dialogParent ).show( SyntaxChangeResult.DEFAULT );
		}

		// Only repository-level edits notify the descriptor, because the home-directory file has
		// no root path to report.
		final Runnable refresher = () -> {
			if ( root == null )
			{
				return;
			}

			descriptor.configChanged( root.getPath() );
		};

		return new ConfigEditor( configPath, source, refresher ).execute( environmentFactory, context, cancelToken, parent );
	}

	@Override
	@Nullable
	public Result run( @NotNull Object environmentFactory, @NotNull ProgressDisplay context, @NotNull ProgressMonitor cancelToken, @NotNull DialogParent parent ) throws GitException
	{
		// Adapts the generic callback signature by casting, so an argument of any other type fails
		// with ClassCastException.
		return execute( ( ClientEnvironmentFactory )environmentFactory, context, cancelToken, parent );
	}
}
