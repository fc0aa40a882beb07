package norterex;

import org.jetbrains.annotations.NotNull;

public interface Output {
	/**
	 * Shared output that discards all lines and reports mode NONE.
	 */
	Output NULL_OUTPUT = new NullOutput2();

	CommandListener getMode();

	void writeLine(@NotNull String line);

	void writeError(@NotNull String line);
}
