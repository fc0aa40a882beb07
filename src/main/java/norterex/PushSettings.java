/*
 * Caches the last push target, read once from lastPushTo (null if absent); setBranchName updates
 * the cache and writes it back through PartWriter.
 */
package norterex;

public final class PushSettings implements BranchNameField {

	private final SettingsNode settings;
	private String lastPushTo;

	public PushSettings(final SettingsNode settings) {
		this.settings = settings;
		lastPushTo = settings.getString("lastPushTo", null);
	}

	@Override
	public String getBranchName() {
		return lastPushTo;
	}

	@Override
	public void setBranchName(final String string) {
		lastPushTo = string;
		PartWriter.writeString("lastPushTo", string, settings);
	}
}
