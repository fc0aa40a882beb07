/*
 * Drives git rebase in plain, interactive, continue, skip and abort forms, plus a replay of
 * revisions through a Rebaser that does not run Git. Plain, continue and skip runs go through
 * executeStopping, which reports a stop on conflicting changes to the listener instead of
 * throwing. Every form except abort and the replay creates a line-ending corrector before Git runs
 * and has it correct line endings once Git returns. Plain and interactive runs therefore split
 * their progress nine tenths to the rebase and one tenth to that correction.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseCommand extends RepositoryGitCommand {
	/**
	 * Supplies the repository and executable, plus the SVN repository, handle and file system used
	 * by the corrector and the replay.
	 */
	private final RepositoryClientEnvironment context;

	public RebaseCommand(@NotNull RepositoryClientEnvironment context) {
		super(context.getRepository(), context.getGitExecutableHolder());
		this.context = context;
	}

	public void rebase(@Nullable GitRevision upstream, @Nullable CommitId onto, @NotNull GitRevision branch, boolean preserveMerges, boolean fixPoint, boolean ignoreError, @NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
		List<String> arguments = new ArrayList<>();
		if (preserveMerges) {
			// Executables at version 2.21 or later get --rebase-merges; older ones get
			// --preserve-merges.
			if (CgGitExecutable.isAtLeast(getExecutable().getVersion(), "2.21")) {
				arguments.add("--rebase-merges");
			} else {
				arguments.add("--preserve-merges");
			}
		}

		if (fixPoint) {
			arguments.add("--fork-point");
		}

		// Refs are passed by short name; with onto set, the branch name follows --onto and the
		// onto commit follows that, and the upstream, if any, comes last.
		final String branchName = GitRef.shortNameOf(branch);
		if (onto == null) {
			arguments.add(branchName);
		} else {
			arguments.add("--onto");
			arguments.add(branchName);
			arguments.add(onto.getName());
		}

		if (upstream != null) {
			arguments.add(GitRef.shortNameOf(upstream));
		}

		final LineEndingCorrector corrector = LineEndingCorrector.createOptional(getContext(), this.context.getRepositoryHandle(), this.context.getSvnRepository(), getGitExecutable(), this.context.getFileSystem());
		// Rebase step lines fill progress units 0 to 9 of 10; the correction below fills the last
		// unit.
		final GitOutputHandler handler = new GitOutputHandler(
						new RebaseProgressHandler(
										listener, ProgressSplitter.split(
														options,
														0L, 9L,
														10L)
						), null
		);
		executeStopping(arguments, handler, ignoreError, listener);

		// Also runs after a conflict stop, since executeStopping then returns normally; any other
		// failure throws before reaching this.
		corrector.correctLineEndings(listener, ProgressSplitter.split(
						options,
						9L, 10L,
						10L)
		);
	}

	/**
	 * Runs the rebase step. Unless errors are ignored, exit codes 1 and 128 are listed; the check
	 * below separates a stop on conflicting changes from other failures with those codes.
	 */
	private void executeStopping(@NotNull List<String> arguments, @NotNull GitOutputHandler handler, boolean ignoreError, @NotNull CommandListener listener) throws OperationFailedException {
		// The returned code is tested below whichever array is given.
		final int exitCode = this.execute("rebase", arguments, handler, true, null, ignoreError ? new int[0] : new int[]{1, 128}, null);
		// The tests ignore case: the phrase may appear anywhere in the last output line, while the
		// last error line must begin with it.
		if (exitCode == 128 || exitCode == 1) {
			final String lastLine = handler.getLastLine();
			final String lastErrorLine = handler.getLastErrorLine();
			// A stop on conflicting changes ("Could not apply <commit>..." last on the error output)
			// is reported through onConflict, not thrown, and line endings are still corrected
			// afterwards.
			if (lastLine != null && lastLine.toLowerCase().contains("failed to merge in changes")
					|| lastErrorLine != null && lastErrorLine.toLowerCase().startsWith("could not apply")) {
				listener.onConflict();
			} else {
				throw handler.createException("rebase", exitCode);
			}
		}
	}

	public void replayRevisions(@NotNull GitRef revision, @NotNull GitRef upstream, @NotNull CommandListener listener) throws OperationFailedException {
		// Replays revisions through the SVN rebaser instead of the Git executable. Commit walk
		// failures become OperationFailedException.
		final SvnRepoOperations reporter = new SvnRepoOperations(CloneHelper.createFileOperations(context, listener, ProgressDisplay.DEFAULT));
		final Rebaser rebaser = new Rebaser(context.getSvnRepository(), reporter);
		try {
			// Both refs are resolved to object ids before the Rebaser runs.
			rebaser.rebase(RefObjectIds.getObjectId(revision), RefObjectIds.getObjectId(upstream));
		} catch (CommitWalkException e) {
			throw ErrorTranslator.translate(e);
		}
	}

	public void continueRebase(@NotNull CommandListener listener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		arguments.add("--continue");
		final LineEndingCorrector corrector = LineEndingCorrector.createOptional(this.context.getRepository(), this.context.getRepositoryHandle(), this.context.getSvnRepository(), getGitExecutable(), this.context.getFileSystem());
		// A stop on the next conflicting commit is reported as at the start of the rebase.
		executeStopping(arguments, new GitOutputHandler(listener, null), false, listener);
		// Progress is not split here, so the correction gets the whole default display.
		corrector.correctLineEndings(listener, ProgressDisplay.DEFAULT);
	}

	/**
	 * Skips the current commit and resumes; as in continueRebase, a stop on the next conflict goes
	 * to onConflict and line endings are corrected afterwards.
	 */
	public void skipRebase(@NotNull CommandListener listener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		arguments.add("--skip");
		final LineEndingCorrector corrector = LineEndingCorrector.createOptional(this.context.getRepository(), this.context.getRepositoryHandle(), this.context.getSvnRepository(), getGitExecutable(), this.context.getFileSystem());
		executeStopping(arguments, new GitOutputHandler(listener, null), false, listener);
		corrector.correctLineEndings(listener, ProgressDisplay.DEFAULT);
	}

	public void abortRebase(@NotNull CommandListener listener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		arguments.add("--abort");
		// Abort has no conflict check and no line-ending correction; null is passed where the
		// other forms pass exit-code arrays.
		this.execute("rebase", arguments, listener, true, null, null, null);
	}

	public void interactiveRebase(@NotNull GitRevision onto, @Nullable Boolean autosquash, boolean autostash, Consumer task, @NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		// A null autosquash adds neither flag, leaving Git's default.
		if (autosquash != null) {
			if (autosquash) {
				arguments.add("--autosquash");
			} else {
				arguments.add("--no-autosquash");
			}
		}

		if (autostash) {
			arguments.add("--autostash");
		}
		arguments.add("--interactive");
		// --keep-empty keeps commits that introduce no changes; onto is passed by full name,
		// unlike the short names used in rebase.
		arguments.add("--keep-empty");
		arguments.add(onto.getFullName());
		final LineEndingCorrector corrector = LineEndingCorrector.createOptional(getContext(), this.context.getRepositoryHandle(), this.context.getSvnRepository(), getGitExecutable(), this.context.getFileSystem());
		// The task and handler go to execute with an empty exit-code array, and no conflict check
		// follows, unlike executeStopping.
		this.execute("rebase", arguments, task, new GitOutputHandler(
						new RebaseProgressHandler(
										listener,
										ProgressSplitter.split(
														options, 0L,
														9L,
														10L)), null
		), false, null, new int[0], null);
		corrector.correctLineEndings(listener, ProgressSplitter.split(
						options, 9L,
						10L,
						10L));
	}
}
