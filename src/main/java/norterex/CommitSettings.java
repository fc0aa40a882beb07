/*
 * Reads and writes the detectMoves flag directly in the backing settings node, with no caching;
 * the flag defaults to true when unset.
 */
package norterex;

/**
 * User settings for commit.
 */
public final class CommitSettings implements DetectMovesState {

	private final SettingsNode settings;

	public CommitSettings(final SettingsNode settings) {
		this.settings = settings;
	}

	@Override
	public boolean isDetectMoves() {
		return settings.getBoolean("detectMoves", true);
	}

	@Override
	public void setDetectMoves(final boolean detectMoves) {
		settings.putBoolean("detectMoves", detectMoves);
	}
}
