/*
 * Holds the last non-default remote branch, read once from settings at construction; the setter
 * accepts null, updates the cached value and writes it back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class LastRemoteBranchStore {
	private final SettingsNode settings;
	private String lastRemoteBranch;

	public LastRemoteBranchStore(SettingsNode settings) {
		this.settings = settings;
		lastRemoteBranch = settings.getString("lastNonDefaultRemoteBranch", null);
	}

	@Nullable
	public String getLastRemoteBranch() {
		return lastRemoteBranch;
	}

	public void setLastRemoteBranch(@Nullable String value) {
		lastRemoteBranch = value;
		PartWriter.write("lastNonDefaultRemoteBranch", value, settings);
	}
}
