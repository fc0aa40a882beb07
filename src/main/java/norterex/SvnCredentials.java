/*
 * SVN credentials keyed by a realm, which can be loaded from a settings node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SvnCredentials
{
	String getRealm();

	@Nullable
	SettingsNode getSettings();

	void loadSettings(@NotNull SettingsNode settings);
}
