/*
 * Caches the pull options read from the settings node at construction, defaulting update to true,
 * mergeNewHeads to false and the last pull source to null. Setters update the cache and write the
 * new values through to the node, so getters never reread it.
 */
package norterex;

/**
 * User settings for execution of pull operations.
 */
public final class PullSettings implements PullOptions {
	/**
	 * Name of setting holding last pull path.
	 */
	private static final String LAST_PULL_FROM_SETTING = "lastPullFrom";

	private final SettingsNode settings;

	private boolean update;
	private boolean mergeNewHeads;
	private String lastPullFrom;

	public PullSettings(final SettingsNode settings) {
		this.settings = settings;

		update = settings.getBoolean("update", true);
		mergeNewHeads = settings.getBoolean("mergeNewHeads", false);
		lastPullFrom = settings.getString(LAST_PULL_FROM_SETTING, null);
	}

	@Override
	public boolean isUpdate() {
		return update;
	}

	@Override
	public boolean isMergeNewHeads() {
		return mergeNewHeads;
	}

	@Override
	public String getLastPullFrom() {
		return lastPullFrom;
	}

	@Override
	public void setUpdateOptions(final boolean update, final boolean mergeNewHeads) {
		// Both options are saved together, each under its own key.
		this.update = update;
		this.mergeNewHeads = mergeNewHeads;

		settings.putBoolean("update", update);
		settings.putBoolean("mergeNewHeads", mergeNewHeads);
	}

	@Override
	public void setLastPullFrom(final String lastPullFrom) {
		this.lastPullFrom = lastPullFrom;
		PartWriter.writeString(LAST_PULL_FROM_SETTING, lastPullFrom, settings);
	}
}
