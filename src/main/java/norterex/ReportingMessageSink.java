/*
 * Records each message from the process before passing it on, so the recorded output can later
 * build the failure exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReportingMessageSink extends CommandOutputRecorder {

	final GitCommandBase command;

	ReportingMessageSink(GitCommandBase command, CommandListener listener) {
		super(listener);
		this.command = command;
	}

	@Override
	public void onMessage(@NotNull String message) {
		record(message);
		super.onMessage(message);
	}
}
