package norterex;

import org.jetbrains.annotations.NotNull;

public interface Output {
	/**
	 * Shared output that discards all lines and reports mode NONE.
	 */
	Output NULL_OUTPUT = new DiscardingOutput();

	/**
	 * Same as {@link #NULL_OUTPUT}.
	 */
	Output NONE = NULL_OUTPUT;

	CommandListener getMode();

	void writeLine(@NotNull String line);

	void writeError(@NotNull String line);

	/**
	 * The listener commands report to, as {@link #getMode()}.
	 */
	default CommandListener getListener() {
		return getMode();
	}

	default CommandListener getOutput() {
		return getMode();
	}

	/**
	 * Writes a message line, as {@link #writeLine(String)}.
	 */
	default void addMessage(@NotNull String message) {
		writeLine(message);
	}
}
