package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.Host;
import com.miratra.sc.application.AppDirectories;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preferences changed as the Preferences dialog changes them are written and read by the next start. */
class PreferencesTest {

	@TempDir
	Path home;

	@Test
	void changedPreferencesAreSavedAndInForceAfterARestart() throws Exception {
		final AppDirectories app = AppDirectories.create("NorteRex", home);
		Files.createDirectories(app.getSettingsDir());
		// the settings of a start that found Git
		Files.writeString(app.getSettingsDir().resolve("settings.yml"), "git:\n  executable: /usr/bin/git\n");

		final ApplicationSettings settings = new ApplicationSettings(new HashSet<>(), app, null);
		final Host host = settings.getMainSettings().getPreferencesHost();
		// as the dialog's OK reads it: the startup options are read under the settings' lock
		final int before = host.getLocales().getChangeCount();
		host.getRepositoryOptions().setAutoRefresh(false);
		settings.getMainSettings().uiPreferences().setTheme("dark");
		host.getUiSettings().setPreferLogWindow(true);
		assertNotEquals(before, host.getLocales().getChangeCount());
		settings.save();

		final ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), app, null);
		assertFalse(restarted.getMainSettings().getPreferencesHost().getRepositoryOptions().isAutoRefresh());
		assertEquals("dark", restarted.getMainSettings().uiPreferences().getTheme());
		assertTrue(restarted.getMainSettings().getPreferencesHost().getUiSettings().isPreferLogWindow());
	}
}
