/*
 * Runs the bookmark command through the shared GitCommand runner to set, show or delete one named
 * bookmark, and also serves as the RewriteSession.Bookmarks used to move one. Each call puts "--"
 * right before the name, so a name that starts with a dash is read as a name and not as an option.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BookmarkCommand extends GitCommand implements RewriteSession.Bookmarks {
	public BookmarkCommand(RootedRepository context, GitExecutor executor, com.miratra.util.io.TempFiles tempFiles) {
		super(context, executor, tempFiles);
	}

	public void setBookmark(
			@NotNull BookmarkRequest request,
			@NotNull CommitId commitId,
			@NotNull CommandListener listener,
			@NotNull ProgressMonitor monitor
	) throws OperationFailedException {
		// Options come first and the target commit is given by its SHA after --rev, so only the
		// bookmark name follows "--".
		List<String> args = new ArrayList<String>();
		args.add("--verbose");
		args.add("--force");
		args.add("--rev");
		args.add(commitId.getSha());
		args.add("--");
		args.add(request.getBookmarkName());
		run("bookmark", args, listener, monitor);
	}

	/**
	 * Moves the bookmark to the commit, as {@link #setBookmark} does.
	 */
	@Override
	public void move(@NotNull BookmarkRequest bookmark, @NotNull CommitId commit, @NotNull CommandListener listener,
					 @NotNull ProgressMonitor monitor) throws OperationFailedException {
		setBookmark(bookmark, commit, listener, monitor);
	}

	/**
	 * The only argument is the name, and progress is not reported; the command's output goes to
	 * the listener.
	 */
	public void showBookmark(@NotNull BookmarkRequest request, @NotNull CommandListener listener) throws OperationFailedException {
		List<String> args = new ArrayList<String>();
		args.add("--");
		args.add(request.getBookmarkName());
		run("bookmark", args, listener, ProgressMonitor.NONE);
	}

	/**
	 * -d asks for deletion. Through run, an exit code other than 0 or 1 throws
	 * OperationFailedException.
	 */
	public void deleteBookmark(@NotNull BookmarkRequest request, @NotNull CommandListener listener) throws OperationFailedException {
		final List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add("--");
		args.add(request.getBookmarkName());
		run("bookmark", args, listener, ProgressMonitor.NONE);
	}
}
