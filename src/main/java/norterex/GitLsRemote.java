/*
 * Lists a remote's refs with git ls-remote and returns them as a RemoteRefs. listRefs resolves the
 * remote's URL, asks for every ref under a prefix and optionally HEAD, and feeds the output into a
 * RemoteRefsImpl that is both the output handler and the returned result. listBranches and findRef
 * are narrower calls onto listRefs.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLsRemote extends PathGitCommand
{
	private final Path directory;
	private final GitCredentials credentials;

	public GitLsRemote(
			@NotNull final Path directory,
			@NotNull final GitExecutable executable,
			@NotNull final GitCredentials credentials)
	{
		super(directory, executable);
		this.directory = directory;
		this.credentials = credentials;
	}

	@Nullable
	public CommitId findRef(
			@NotNull final NameSource remote,
			@NotNull final GitRef remoteRef,
			@NotNull final CommandListener listener,
			@NotNull final ProgressMonitor monitor)
			throws OperationFailedException
	{
		// The full ref name becomes the prefix, so refs/heads/main queries refs/heads/main*, which
		// may also match refs/heads/main2; the exact GitRef lookup picks the right entry, or null
		// if the remote lacks it.
		final RemoteRefs remoteRefs = listRefs(remote, remoteRef.getFullName(), false, listener, monitor);
		return (CommitId)remoteRefs.refMap().get(remoteRef);
	}

	@NotNull
	public RemoteRefs listBranches(
			@NotNull final NameSource remote,
			final boolean queryHead,
			@NotNull final CommandListener listener,
			@NotNull final ProgressMonitor monitor)
			throws OperationFailedException
	{
		return listRefs(remote, "refs/heads/", queryHead, listener, monitor);
	}

	@NotNull
	public RemoteRefs listRefs(
			@NotNull final NameSource remote,
			@NotNull final String prefix,
			final boolean queryHead,
			@NotNull final CommandListener listener,
			@NotNull final ProgressMonitor monitor)
			throws OperationFailedException
	{
		monitor.setIndeterminate(true);

		// The remote's name serves as the URL if resolveUrl throws, because that exception is
		// swallowed.
		String url = remote.getName();

		try
		{
			url = FetchCommand.resolveUrl(directory, remote, credentials);
		}
		catch (OperationFailedException e)
		{
			// keep the remote's own name as URL
		}

		// A null or empty URL fails here, before git is run.
		if (StringHelpers.isNullOrEmpty(url))
		{
			throw new OperationFailedException("Invalid remote URL");
		}

		final List args = new ArrayList<>();
		args.add(remote.getName());
		args.add(prefix + "*");

		// HEAD is requested as an extra pattern so the handler can see which listed branch shares
		// HEAD's commit.
		if (queryHead)
			args.add(GitRef.HEAD.getFullName());

		// queryHead is passed as headOnly, so when HEAD is queried its line sets the head commit
		// but is not stored in the map.
		final RemoteRefsImpl refsImpl = new RemoteRefsImpl(queryHead, listener);

		runRemoteCommand("ls-remote", args, refsImpl, true, url, monitor);

		return refsImpl;
	}
}
