/*
 * Wraps another command listener and hands it the warnings, errors, the end of the command and the
 * executed command line, while output lines go to NULL_LISTENER instead of the delegate, so the
 * delegate never sees them.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OutputSuppressingListener implements CommandListener {
	/**
	 * Receives every callback except output lines.
	 */
	final CommandListener delegate;
	final LfsCommands owner;

	OutputSuppressingListener(LfsCommands owner, CommandListener delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public void onWarning(@NotNull String warn) {
		this.delegate.onWarning(warn);
	}

	/**
	 * Because of this, anything that gathers output through the delegate gets none.
	 */
	@Override
	public void onOutputLine(@NotNull String line) {
		// Output lines go to the shared static listener, not to the delegate.
		NULL_LISTENER.onOutputLine(line);
	}

	@Override
	public void onError(@NotNull String line) {
		this.delegate.onError(line);
	}

	@Override
	public void onDone() {
		this.delegate.onDone();
	}

	@Override
	public void showExecutedCommand(@Nullable Path workDir, @NotNull List command) {
		this.delegate.showExecutedCommand(workDir, command);
	}
}
