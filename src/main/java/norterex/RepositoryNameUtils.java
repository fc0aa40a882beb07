/*
 * Static helpers that run a remote branch listing, resolve an SVN location from a log range, and
 * derive a short repository name from an SVN location, a remote URI or a local path. All three
 * name variants go through extractRepositoryName, which takes the last path segment and strips one
 * ".git" and then one ".hg" suffix.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryNameUtils {
	public static RemoteRefs runGitCommand ( final RemoteUri uri, @NotNull final Path rootPath, @NotNull final com.miratra.git.core.executable.GitExecutable gitExecutable, @NotNull final GitCredentials gitCredentials, final ProgressMonitor progressMonitor ) throws OperationFailedException {
		final GitLsRemote gitLsRemote = new GitLsRemote ( rootPath, gitExecutable, gitCredentials );
		return gitLsRemote.listBranches ( new RepositoryNameSource ( uri ), true, CommandListener.DEFAULT, progressMonitor );
	}

	public static SvnLocationWithRevision toLocation ( final LogRange logRange, final ClientEnvironmentConfig clientEnvironmentConfig ) throws OperationFailedException {
		return SvnLocationWithRevision.create ( logRange, clientEnvironmentConfig.getSvnOptions() );
	}

	@Nullable
	public static String repositoryNameOf ( final SvnLocationWithRevision svnLocationWithRevision ) {
		final LogRange logRange = svnLocationWithRevision.getLogRange();
		// The log range URL is preferred, and the plain range URL is used only when no log range
		// exists.
		if ( logRange != null ) {
			return extractRepositoryName ( logRange.getUrl().toString() );
		} else {
			return extractRepositoryName ( svnLocationWithRevision.getRange().getUrl().toString() );
		}
	}

	@Nullable
	public static String repositoryNameOf ( final RemoteUri remoteUri ) {
		return extractRepositoryName ( remoteUri.format ( true ) );
	}

	@Nullable
	public static String repositoryNameOf ( final Path gitRepositoryPath ) {
		return extractRepositoryName ( gitRepositoryPath.toString() );
	}

	@Nullable
	private static String extractRepositoryName ( final String urlOrPath ) {
		// Platform separators become '/', so Windows paths split the same way as URLs.
		final String szSearch = urlOrPath.replace ( File.separatorChar, '/' );
		// The later of the last '/' and the last ':' marks the start of the name, e.g.
		// "git@host:team/app.git" gives "app.git", while "host:repo" gives "repo".
		final int i = Math.max ( szSearch.lastIndexOf ( "/" ), szSearch.lastIndexOf ( ":" ) );
		// With no separator the whole string is kept; a trailing '/' leaves an empty name.
		String name = i >= 0 ? szSearch.substring ( i + 1 ) : szSearch;
		if ( name.endsWith ( ".git" ) ) {
			name = name.substring ( 0, name.length() - ".git".length() );
		}
		// Checked after ".git", so "x.hg.git" ends up as "x".
		if ( name.endsWith ( ".hg" ) ) {
			name = name.substring ( 0, name.length() - ".hg".length() );
		}

		return StringHelpers.trimToNull ( name );
	}

}
