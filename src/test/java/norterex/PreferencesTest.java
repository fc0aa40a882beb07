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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
			Point[] size = new Point[1];
			// once the dialog is open with all its pages and has loaded the settings (as it opens): the theme changed, then OK
			display.asyncExec(() -> display.asyncExec(() -> {
				Shell dialog = display.getActiveShell();
				assertEquals("Preferences", dialog.getText());
				size[0] = dialog.getSize();
				Combo theme = find(dialog, Combo.class, "dark");
				theme.select(theme.indexOf("dark"));
				find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, null);
			}));
			// what the windows' Preferences action runs
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			host.getAppContext().save();
			// it opened inside the screen
			Rectangle screen = display.getPrimaryMonitor().getClientArea();
			assertTrue(size[0].x <= screen.width && size[0].y <= screen.height, size[0] + " in " + screen);

			ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()), null);
			assertEquals("dark", restarted.getMainSettings().uiPreferences().getTheme());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** "Don't ask again" of Synchronize (main window) and Check Out (project window) is kept with the stored confirmations and "Restore all confirmation dialogs" has both asked again; Filter Files matches names as "File Name Matches" says. */
	@Test
	void restoresTheConfirmationsAndFiltersFileNamesAsChosen() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Path remote = home.resolve("remote.git");
			GitFixture repo = new GitFixture(Files.createDirectory(home.resolve("work")));
			repo.git("init", "-q", "--bare", remote.toString());
			repo.git("remote", "add", "origin", remote.toString());
			repo.git("push", "-q", "-u", "origin", "master");
			repo.git("branch", "dev");
			repo.commit("b.txt", "b\n", "second");
			String head = repo.git("rev-parse", "HEAD");
			NorteRexHost host = MainWindowTest.host(display);
			// as a start that found Git
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			long end = System.currentTimeMillis() + 60_000;
			// the main window's Synchronize asks; "Don't ask again" ticked, then Synchronize: the commit is pushed
			LogView2 main = new LogView2(host.getActionRegistry());
			main.open();
			main.openRepository(RepositoryInfo2.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			MainWindowTest.dispatchUntil(display, () -> main.getShownLog() != null && main.getShownLog().getRootFilter() != null, end);
			once(display, end, "Synchronize", dialog -> press(dialog, "Don't ask again", "Synchronize"));
			main.getShownLog().actions.getActionMap().getAction(CommandIds.sync).invoke();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(remote.resolve("refs/heads/master")).equals(head), end);
			assertEquals(head, PullPushTest.readRef(remote.resolve("refs/heads/master")));
			// the project window's Check Out of dev asks; "Don't ask again" ticked, then Checkout
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("xtra.c"), "new\n");
			Shell window = PullPushTest.projectWindow(display, host, repo).getShell();
			once(display, end, "Check Out", dialog -> press(dialog, "Don't ask again", "Checkout"));
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(window).contains("dev"), end);
			Tree branches = MainWindowTest.widgets(window, Tree.class).get(1);
			PullPushTest.select(branches, "dev");
			branches.notifyListeners(SWT.DefaultSelection, new Event());
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/HEAD")).equals("ref: refs/heads/dev") && MainWindowTest.rows(window, "Name").size() == 2, end);
			ConfirmationSource answers = host.getAppContext().getRemoteConfig().getConfirmationAccess();
			assertFalse(answers.getConfirmation("git.switchBranch.confirmation", true));
			// "Start of the name", the default
			assertEquals(List.of("xtra.c"), filterFiles(display, end, window, "xt"));
			// Preferences: "Restore all confirmation dialogs" and "Any part of the name", OK
			once(display, end, "Preferences", dialog -> press(dialog, "Restore all confirmation dialogs", "Any part of the name", "OK"));
			host.getCommandRegistry().openCategory(null, () -> window);
			assertTrue(answers.getConfirmation("git.switchBranch.confirmation", true));
			assertEquals(List.of("a.txt", "xtra.c"), filterFiles(display, end, window, "xt"));
			// Synchronize asks again
			boolean[] asked = new boolean[1];
			once(display, end, "Synchronize", dialog -> {
				asked[0] = true;
				press(dialog, "Cancel");
			});
			main.getShownLog().actions.getActionMap().getAction(CommandIds.sync).invoke();
			MainWindowTest.dispatchUntil(display, () -> asked[0], end);
			assertTrue(asked[0]);
			window.dispose();
			main.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Once a window of the title shows and has run what its opening queued (Preferences loads its pages' settings so), takes the step in it; at the end, closes the dialogs left open. */
	static void once(Display display, long end, String title, Consumer<Shell> step) {
		display.timerExec(200, () -> {
			Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals(title)).findFirst().orElse(null);
			if (dialog != null) {
				display.asyncExec(() -> step.accept(dialog));
			} else if (System.currentTimeMillis() > end) {
				Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
			} else {
				once(display, end, title, step);
			}
		});
	}

	/** Ticks the buttons of the labels (a radio alone in its group) and presses them, in turn. */
	private static void press(Shell dialog, String... buttons) {
		for (String label : buttons) {
			Button button = find(dialog, Button.class, label);
			if ((button.getStyle() & SWT.RADIO) != 0) {
				MainWindowTest.widgets(button.getParent(), Button.class).forEach(radio -> radio.setSelection(false));
			}
			button.setSelection(true);
			button.notifyListeners(SWT.Selection, null);
		}
	}

	/** Edit > Filter Files with the text, then the names the Files view shows. */
	private static List<String> filterFiles(Display display, long end, Shell window, String text) {
		once(display, end, "Filter Files", dialog -> {
			MainWindowTest.widgets(dialog, Text.class).get(0).setText(text);
			press(dialog, "OK");
		});
		Menu edit = Arrays.stream(window.getMenuBar().getItems()).filter(item -> item.getText().replace("&", "").equals("Edit")).findFirst().get().getMenu();
		edit.notifyListeners(SWT.Show, new Event());
		Arrays.stream(edit.getItems()).filter(item -> item.getText().startsWith("Filter Files")).findFirst().get().notifyListeners(SWT.Selection, new Event());
		return MainWindowTest.rows(window, "Name").stream().map(row -> row.substring(0, row.indexOf(" | "))).toList();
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
