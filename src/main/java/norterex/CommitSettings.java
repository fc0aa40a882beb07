package norterex;

/**
 * User settings for commit.
 */
public final class CommitSettings implements DetectMovesState {

	private final Config2 settings;

	public CommitSettings(final Config2 settings) {
		this.settings = settings;
	}

	@Override
	public boolean isDetectMoves() {
		// When the setting is absent, move detection is on by default.
		return settings.getBoolean("detectMoves", true);
	}

	@Override
	public void setDetectMoves(final boolean detectMoves) {
		settings.putBoolean("detectMoves", detectMoves);
	}
}
