/*
 * Reads an in-progress git bisect session from the repository's git directory. BISECT_START gives
 * the starting revision, either a SHA peeled to a commit or a branch name. BISECT_LOG is replayed
 * line by line to collect the good and bad commits. Any log line this class does not recognise
 * sets a flag that makes isTestable and isCandidate return false. load returns null when the
 * repository is not bisecting, when either file reads as null, or when an OperationFailedException
 * is thrown.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.q.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectState
{
	private static final AppLogger LOG = AppLoggers.get("norterex.core.bisect");
	private final GitRevision start;
	private final CommitId head;
	private final List goodCommits;
	private final List badCommits;
	private final boolean hasUnsupported;

	@Nullable
	public static BisectState load(final LocalGitRepository repo)
	{
		try
		{
			final GitRepository gitRepo = repo.getGitRepo();
			final RepositoryOperationState repositoryState = gitRepo.getRepositoryState();
			// Checked first so that the bisect files are only read while the repository state says
			// a bisect is running.
			if (repositoryState != RepositoryOperationState.BISECTING)
				return null;
			final String sBisectState = RebaseState.readTrimmed(gitRepo.getDirectoryPath().resolve("BISECT_START"));
			if (sBisectState == null)
				return null;
			final GitRevision start;

			// A SHA is peeled so that a tag object ends up as its commit; any other text is
			// treated as a branch name.
			if (ShaUtils.isSha(sBisectState))
			{
				final CommitId commitId = GitRepository.peelToCommit(ShaUtils.parseSha(sBisectState), gitRepo);
				start = new CommitIdView(commitId);
			}
			else
			{
				start = GitRef.branch(sBisectState);
			}

			final Path sBisectLogPath = gitRepo.getDirectoryPath().resolve("BISECT_LOG");
			final String sBisectLog = RebaseState.readTrimmed(sBisectLogPath);
			if (sBisectLog == null)
				return null;

			// head is the commit that start resolves to; it is not read from a separate file.
			final CommitId head = repo.resolveCommit(start);
			final List good = new ArrayList();
			final List bad = new ArrayList();
			boolean hasUnsupported = false;
			final List<String> bisectLogLines = StringHelpers.splitLines(sBisectLog, false);
			for (String line : bisectLogLines)
			{
				if (line.startsWith("#"))
					continue;

				if (line.equals("git bisect start"))
					continue;

				if (line.startsWith("git bisect good "))
				{
					// If the text after the prefix does not parse as a SHA, the line does not
					// continue here; it falls through and is logged as unsupported.
					final CommitId sha = ShaUtils.parseShaCheckedOrNull(line.substring("git bisect good ".length()));
					if (sha != null)
					{
						final CommitId commitId = GitRepository.peelToCommit(sha, gitRepo);
						good.add(commitId);
						continue;
					}
				}

				if (line.startsWith("git bisect bad "))
				{
					final CommitId sha = ShaUtils.parseShaCheckedOrNull(line.substring("git bisect bad ".length()));
					if (sha != null)
					{
						final CommitId commitId = GitRepository.peelToCommit(sha, gitRepo);
						bad.add(commitId);
						continue;
					}
				}

				// Reached by every line that is not a comment, not a plain start line and not a
				// good or bad line with a parsable SHA.
				LOG.warn("Unsupported line: " + line + " in " + PathUtils.toDisplayString(sBisectLogPath));
				hasUnsupported = true;
			}

			return new BisectState(start, head, good, bad, hasUnsupported);
		}
		catch (final OperationFailedException e)
		{
			// A failure is logged and reported as null, just as when no bisect is running.
			LOG.error(e.getMessage());
			return null;
		}
	}

	private BisectState(@NotNull final GitRevision start, @NotNull final CommitId head, final List goodCommits, final List badCommits, final boolean hasUnsupported)
	{
		this.start = start;
		this.head = head;
		this.goodCommits = goodCommits;
		this.badCommits = badCommits;
		this.hasUnsupported = hasUnsupported;
	}

	@NotNull
	public GitRevision getStart()
	{
		return start;
	}

	@NotNull
	public CommitId getHead()
	{
		return head;
	}

	/**
	 * Returns a read-only view; the list itself is filled only during load.
	 */
	public List getGoodCommits()
	{
		return Collections.unmodifiableList(goodCommits);
	}

	public List getBadCommits()
	{
		return Collections.unmodifiableList(badCommits);
	}

	/**
	 * A session counts as complete once it has at least one good and at least one bad commit.
	 */
	public boolean isComplete()
	{
		return goodCommits.size() > 0 && badCommits.size() > 0;
	}

	/**
	 * The double negation reduces to good.contains or bad.contains, so a commit already marked
	 * either way is not testable. A null commitId skips that check, and any unsupported log line
	 * makes the result false.
	 */
	public boolean isTestable(@Nullable final CommitId commitId)
	{
		if (hasUnsupported)
			return false;

		if (commitId != null && !(!goodCommits.contains(commitId) && !badCommits.contains(commitId)))
			return false;

		return true;
	}

	/**
	 * Uses exactly the same rules as isTestable.
	 */
	public boolean isCandidate(@Nullable final CommitId commitId)
	{
		if (hasUnsupported)
			return false;

		if (commitId != null && !(!goodCommits.contains(commitId) && !badCommits.contains(commitId)))
			return false;

		return true;
	}
}
