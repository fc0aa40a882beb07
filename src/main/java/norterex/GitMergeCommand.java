/*
 * Builds the argument list for git merge in its several forms (ordinary, squash, fast-forward,
 * abort, subtree) and runs it through the inherited run helpers, using MergeProgressHandler to
 * report progress to the caller's CommandListener. The subject passed to git is shortened to a
 * bare ref name when that name is unambiguous among the repository's refs. Both mergeWithMessage
 * and fastForward create a LineEndingCorrector before running git and call it only after the run
 * returns without throwing. Exit code 1 from a merge is reported to the listener as a conflict
 * instead of being thrown.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.WorkDir;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitMergeCommand
		extends RepositoryGitCommand
{
	/**
	 * Read once when the class loads. When it is set and no message is given, a ffOnly merge of a
	 * GitRef gets a generated "Merge branch '<name>'" message.
	 */
	private static final boolean shortMergeMessage = new ShortMergeMessageProperty().getValue();

	private final LocalGitRepository config;
	private final SvnRepositoryHolder repositoryHolder;
	@NotNull
	private final WorkDir workDir;

	public GitMergeCommand(
			@NotNull final RootedRepository context,
			@NotNull final GitExecutable executable,
			@NotNull final LocalGitRepository config,
			@NotNull final SvnRepositoryHolder repositoryHolder,
			@NotNull final WorkDir workDir)
	{
		super(context, executable);
		this.config = config;
		this.repositoryHolder = repositoryHolder;
		this.workDir = workDir;
	}

	public void merge(
			@NotNull final GitRevision refName,
			final boolean commit,
			final boolean ff,
			final boolean ffOnly,
			final boolean squash,
			@Nullable final String message,
			@NotNull final CommandListener listener)
			throws OperationFailedException
	{
		mergeWithMessage(refName, commit, ff, ffOnly, squash, message, null, listener);
	}

	public void mergeWithMessage(
			@NotNull final GitRevision refName,
			final boolean commit,
			final boolean ff,
			final boolean ffOnly,
			final boolean squash,
			@Nullable String message,
			@Nullable final String name,
			@NotNull final CommandListener listener)
			throws OperationFailedException
	{
		// At least one of ffOnly, ff and squash must be set, and a squash that also commits must
		// come with a message.
		Assertions.assertTrue(ffOnly || ff || squash);
		Assertions.assertTrue(!squash || !commit || message != null);

		final List args = new ArrayList<>();

		// A squash always passes --squash and --ff, and passes --commit only when a commit was
		// requested; none of the non-squash flags are added.
		if (squash)
		{
			args.add("--squash");
			args.add("--ff");
			if (commit)
			{
				args.add("--commit");
			}
		}
		else
		{
			if (!commit)
			{
				args.add("--no-commit");
			}

			// Exactly one of --no-ff and --ff is passed outside a squash.
			if (!ff)
			{
				args.add("--no-ff");
			}
			else
			{
				args.add("--ff");
			}

			if (!ffOnly)
			{
				args.add("--ff-only");
			}
		}

		// The name is passed to git as the merge strategy, via -s.
		if (name != null)
		{
			args.add("-s");
			args.add(name);
		}

		if (message != null)
		{
			args.add("-m");
			// On Windows double quotes are escaped with a backslash, so the message say "hi" is
			// passed as say \"hi\".
			if (UiPlatform.isWindows())
			{
				message = message.replace("\"", "\\\"");
			}
			args.add(message);
		}
		else if (ffOnly && refName instanceof GitRef && shortMergeMessage)
		{
			final GitRef branchRefName = (GitRef)refName;
			args.add("-m");
			args.add("Merge branch '" + branchRefName.getNameWithoutRemote() + "'");
		}

		// The revision goes last, after all options.
		args.add(commitSubject(refName));

		final LineEndingCorrector lfc = LineEndingCorrector.createOptional(
				getContext(), config, repositoryHolder.getSvnRepository(),
				getExecutable(), workDir);
		final GitOutputHandler rawhandler = newMergeHandler(listener);
		// The unwrapped handler is kept so its last error line can be read; the wrapper is the one
		// that builds the exception.
		final GitOutputHandler handler = new GitOutputHandler(rawhandler, null, true);
		final int ret = runCommandGetExitCode("merge", args, handler, true, null, new int[] { 1 }, null);
		// A nonzero exit is thrown only when git's last error line ends in "aborting", ignoring
		// case; other nonzero codes fall through.
		if (ret != 0)
		{
			final String s = rawhandler.getLastErrorLine();
			if (s != null && s.toLowerCase().endsWith("aborting"))
			{
				throw handler.createException("Merge", ret);
			}
		}
		// A conflict does not stop the method, so line endings are still corrected afterwards.
		if (ret == 1)
		{
			listener.onConflict();
		}

		lfc.correctLineEndings(listener, ProgressDisplay.DEFAULT);
	}

	public void fastForward(@NotNull final GitRevision commitId, @NotNull final CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add("--ff");
		args.add("--ff-only");
		args.add(commitId.getFullName());

		final LineEndingCorrector lfc = LineEndingCorrector.createOptional(
				getContext(), config, repositoryHolder.getSvnRepository(),
				getExecutable(), workDir);
		// Exit code 128 is listed with the call; its returned code is not checked here.
		runCommandGetExitCode("merge", args, newMergeHandler(listener), true, null, new int[] { 128 }, null);

		lfc.correctLineEndings(listener, ProgressDisplay.DEFAULT);
	}

	public void abort(CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add("--abort");
		runCommand("merge", args, listener);
	}

	public void mergeSubtree(
			@NotNull final GitRevision commitId,
			@Nullable final RepoPath prefix,
			@NotNull final CommandListener listener)
			throws OperationFailedException
	{
		final List args = new ArrayList<>();
		args.add("-s");
		args.add("subtree");
		// Without the prefix git guesses the subtree, which may be another one of the same shape.
		if (prefix != null)
		{
			args.add("-Xsubtree=" + prefix.getUnrootedPath());
		}
		args.add(commitId.getFullName());
		runCommandGetExitCode("merge", args, newMergeHandler(listener), true, null, new int[] { 128 }, null);
	}

	/**
	 * Uses the name without remote only when exactly one ref among local branches, annotated tags
	 * and remote branches has it. For example, "main" matching both a local main and origin/main
	 * counts 2, so the full name is used. If listing the refs fails, the failure is logged at
	 * debug level and the full name is returned.
	 */
	private String commitSubject(final GitRevision ref)
	{
		if (ref instanceof GitRef)
		{
			final String localName = ((GitRef)ref).getNameWithoutRemote();
			final ArrayList localBranches = new ArrayList();
			final ArrayList annotatedTags = new ArrayList();
			final ArrayList remoteBranches = new ArrayList();
			try
			{
				RefLister.collectRefs(localBranches, annotatedTags, remoteBranches, config.getGitRepo());
				if (countRefs(localName, localBranches) + countRefs(localName, annotatedTags) + countRefs(localName, remoteBranches) == 1)
				{
					return localName;
				}
			}
			catch (final OperationFailedException e)
			{
				logger.debug("Could not list refs", e);
			}
		}
		return ref.getFullName();
	}

	/**
	 * Every element must be a CommitRefPair, or the cast throws ClassCastException; refs are
	 * compared by their name without remote.
	 */
	private int countRefs(final String refName, final List commitRefs)
	{
		int cnt = 0;
		for (final Object o : commitRefs)
		{
			final CommitRefPair commitRefPair = (CommitRefPair)o;
			if (Objects.equals(commitRefPair.getCommitRef().getNameWithoutRemote(), refName))
			{
				cnt++;
			}
		}
		return cnt;
	}

	private GitOutputHandler newMergeHandler(final CommandListener listener)
	{
		return new MergeProgressHandler(this, listener, null);
	}
}
