/*
 * An Output that silently drops every line and error written to it and reports
 * CommandListener.NONE as its mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DiscardingOutput implements Output {
	@Override
	public CommandListener getMode() {
		return CommandListener.NONE;
	}

	@Override
	public void writeLine(@NotNull String line) {
	}

	@Override
	public void writeError(@NotNull String line) {
	}
}
