package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes a Mercurial repository to one of its remotes ("hg push").
 */
public final class HgPushCommand extends GitCommand implements RemoteOperations {

	public HgPushCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	@Override
	public void push(@NotNull String remoteName, boolean force, @Nullable GitRevision revision, @Nullable TargetKind kind,
			@NotNull CommandListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		if (force) {
			arguments.add("--force");
		}

		// Without a revision Mercurial pushes what it pushes by default.
		if (revision != null && kind != null) {
			switch (kind) {
				case BRANCH:
					arguments.add("--branch");
					arguments.add(revision.getShortName());
					break;
				case BOOKMARK:
					arguments.add("--bookmark");
					arguments.add(revision.getShortName());
					break;
				case REVISION:
					arguments.add("--rev");
					arguments.add(revision.getFullName());
					break;
			}
		}

		arguments.add(remoteName);
		// Exit code 1 ("no changes found") is accepted by run.
		run("push", arguments, listener, monitor);
	}

	/**
	 * Only bookmarks can be removed from a Mercurial remote: pushing a bookmark that no longer
	 * exists locally deletes it there. Branches and tags are part of the history.
	 */
	@Override
	public void deleteRemoteRef(@NotNull String remoteName, boolean force, @NotNull GitRevision ref, @NotNull ReferenceType type,
			@NotNull CommandListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		if (type != ReferenceType.BOOKMARK) {
			throw new OperationFailedException("Only bookmarks can be deleted from a Mercurial remote.");
		}
		push(remoteName, force, ref, TargetKind.BOOKMARK, listener, options, monitor);
	}
}
