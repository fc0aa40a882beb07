/*
 * Listener that converts each output line of a command into a RepoPath via RepoPath.fromRelative
 * and appends it to the caller's list. Warnings, errors, the echoed command and completion are
 * ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefListHandlerCopy implements CommandListener
{
	final List refs;
	final FileLister owner;

	RefListHandlerCopy(FileLister context, List refs)
	{
		owner = context;
		this.refs = refs;
	}

	@Override
	public void showExecutedCommand(@Nullable Path dir, @NotNull List command) { }

	@Override
	public void onWarning(@NotNull String warning) { }

	/**
	 * Lines are appended in arrival order with no duplicate check.
	 */
	@Override
	public void onOutputLine(@NotNull String line) { refs.add(RepoPath.fromRelative(line)); }

	@Override
	public void onError(@NotNull String error) { }

	@Override
	public void onDone() { }
}
