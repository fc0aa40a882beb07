/*
 * Sits between a rebase and its listener, turning "Rebasing (step/total)" info lines into progress
 * updates and dropping editor complaints from the interactive rebase script; all other lines reach
 * the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseProgressHandler extends ForwardingCommandListener {
	private final ProgressDisplay progress;
	/**
	 * Total from the first accepted progress line, 0 until then; later lines with another total
	 * are passed on as plain info.
	 */
	private int lastTotal;

	protected RebaseProgressHandler(CommandListener delegate, ProgressDisplay progress) {
		super(delegate);

		this.progress = progress;
	}

	@Override
	public void onInfoLine(@NotNull String info) {
		if (this.parseProgress(info)) {
			return;
		}

		super.onInfoLine(info);
	}

	@Override
	public void onError(@NotNull String error) {
		// the interactive rebase script reports editor problems which are not of interest
		if (error.contains("here was a problem with the editor") && error.contains("irebase.sh")) {
			return;
		}

		super.onError(error);
	}

	// parses lines of the form "Rebasing (step/total)" into progress updates
	private boolean parseProgress(String info) {
		final String marker = "Rebasing (";
		if (!info.startsWith(marker)) {
			return false;
		}

		// Starting one past the marker requires at least one character before the slash, and the
		// closing bracket must end the line.
		final int slash = info.indexOf('/', marker.length() + 1);
		if (slash < 0) {
			return false;
		}

		final int lastBracket = info.indexOf(')', slash + 1);
		if (lastBracket != info.length() - 1) {
			return false;
		}

		final String part1 = info.substring(marker.length(), slash);
		final String part2 = info.substring(slash + 1, lastBracket);
		try {
			final int step = Integer.parseInt(part1);
			final int total = Integer.parseInt(part2);
			if (step < 1) {
				return false;
			}

			if (total < step) {
				return false;
			}

			if (this.lastTotal > 0 && this.lastTotal != total) {
				return false;
			}

			this.lastTotal = total;
			// Example: "Rebasing (3/7)" gives step 3 of total 7, so progress shows 2 of 7,
			// counting only finished steps.
			this.progress.setProgress(step - 1, total);
			return true;
		} catch (NumberFormatException e) {
			// The unparsable line is reported and then still forwarded as info.
			this.delegate.onError("Could not parse line: " + info);
			return false;
		}
	}
}
