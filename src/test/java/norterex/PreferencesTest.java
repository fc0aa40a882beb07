package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.sc.application.AppDirectories;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preferences changed in the Preferences dialog, opened as the windows' Preferences action opens it, are saved and read by the next start. */
class PreferencesTest {

	@TempDir
	Path home;

	@Test
	void changedPreferencesAreSavedAndInForceAfterARestart() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			NorteRexHost host = MainWindowTest.host(display);
			// as a start that found Git
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			// once the dialog is open with all its pages and has loaded the settings (as it opens): the theme changed, then OK
			display.asyncExec(() -> display.asyncExec(() -> {
				Shell dialog = display.getActiveShell();
				assertEquals("Preferences", dialog.getText());
				Combo theme = find(dialog, Combo.class, "dark");
				theme.select(theme.indexOf("dark"));
				find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, null);
			}));
			// what the windows' Preferences action runs
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			host.getAppContext().save();

			ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()), null);
			assertEquals("dark", restarted.getMainSettings().uiPreferences().getTheme());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The Log page's "Enable integration for configured hosting providers" turned off and on is what the hosting providers' readers read, and it shows what the Branches menu's toggle set. */
	@Test
	void hostingIntegrationOfTheLogPageIsTheOneTheProvidersAndTheToggleUse() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			// what the pull requests, the Review features and the toggle ask
			HostingProviderSettings integration = host.getAppContext().getMainSettings().getHostingProviderSettings();
			Shell window = new Shell(display);
			for (boolean on : new boolean[] { false, true }) {
				integration.setIntegrationEnabled(!on);
				final boolean[] shown = new boolean[1];
				display.asyncExec(() -> display.asyncExec(() -> {
					Button box = find(display.getActiveShell(), Button.class, "Enable integration for configured hosting providers (pull requests, comments)");
					shown[0] = box.getSelection();
					box.setSelection(on);
					box.notifyListeners(SWT.Selection, null);
					find(display.getActiveShell(), Button.class, "OK").notifyListeners(SWT.Selection, null);
				}));
				host.getCommandRegistry().openCategory(null, () -> window);
				assertEquals(!on, shown[0]);
				assertEquals(on, integration.isIntegrationEnabled());
			}
			window.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The control of the type whose text (a combo: one of its items) is the given one. */
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (child instanceof Button ? ((Button) child).getText().equals(text) : child instanceof Combo && ((Combo) child).indexOf(text) >= 0)) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? find((Composite) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
