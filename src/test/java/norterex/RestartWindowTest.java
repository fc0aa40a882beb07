package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.sc.application.AppDirectories;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window a start opens (MainFrameController reads the startup preference) is the main window again after a restart. */
class RestartWindowTest {

	@TempDir
	Path home;

	@Test
	void theNextStartOpensTheMainWindowAgain() throws Exception {
		final AppDirectories app = AppDirectories.create("NorteRex", home);
		Files.createDirectories(app.getSettingsDir());
		final ApplicationSettings first = new ApplicationSettings(new HashSet<>(), app, null);
		assertTrue(first.getMainSettings().getStartupPreferences().isPreferLogWindow());
		// as Exit saves them
		first.save();

		final ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), app, null);
		assertTrue(restarted.getMainSettings().getStartupPreferences().isPreferLogWindow());
	}
}
