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

	public HgPushCommand(Repository7 repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	@Override
	public void push(@NotNull String remoteName, boolean force, @Nullable GitRevision revision, @Nullable TargetKind kind,
			@NotNull CommandListener listener, @NotNull CommitOptions2 options, @NotNull ProgressMonitor monitor) throws GitException2 {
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
}
