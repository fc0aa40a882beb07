package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preferences changed in the Preferences dialog, opened as the windows' Preferences action opens it, are saved and read by the next start; Repository Settings, opened from the project window's commit panel, writes the repository's config. */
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
			// where a main window is
			window.setBounds(200, 150, 1000, 700);
			Point[] size = new Point[1];
			long end = System.currentTimeMillis() + 180_000;
			int[] widths = new int[5];
			Rectangle[] shown = new Rectangle[2];
			List<String> toolLabels = new ArrayList<>();
			// once the dialog is open with all its pages and has loaded the settings (as it opens): the theme changed, a tool added through Tools > Add..., then OK
			display.asyncExec(() -> display.asyncExec(() -> {
				Shell dialog = display.getActiveShell();
				assertEquals("Preferences", dialog.getText());
				size[0] = dialog.getSize();
				Combo theme = find(dialog, Combo.class, "dark");
				theme.select(theme.indexOf("dark"));
				// Hosting Providers: the accounts table and its buttons
				showPage(dialog, "Hosting Providers");
				Table accounts = MainWindowTest.widgets(dialog, Table.class).stream().filter(table -> table.getColumnCount() > 1 && table.getColumn(1).getText().equals("Account")).findFirst().get();
				List<Button> buttons = MainWindowTest.widgets(accounts.getParent(), Button.class);
				widths[0] = accounts.getSize().x;
				widths[1] = accounts.getParent().getClientArea().width;
				widths[2] = buttons.get(0).getParent().getSize().x;
				widths[3] = buttons.stream().mapToInt(button -> button.getSize().x).max().getAsInt();
				widths[4] = buttons.stream().mapToInt(button -> button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x).max().getAsInt();
				// Tools > Add...: the tool dialog's place and labels, its fields filled, OK
				showPage(dialog, "Tools");
				once(display, end, "External Tool", tool -> {
					shown[0] = tool.getBounds();
					shown[1] = dialog.getBounds();
					MainWindowTest.widgets(tool, Label.class).stream().filter(label -> (label.getStyle() & SWT.WRAP) == 0).forEach(label -> toolLabels.add(label.getText()));
					List<Text> fields = MainWindowTest.widgets(tool, Text.class);
					fields.get(0).setText("Open in Editor");
					fields.get(1).setText("/usr/bin/editor");
					fields.get(3).setText("*.txt");
					press(tool, "OK");
				});
				find(find(dialog, Button.class, "Defaults").getParent(), Button.class, "Add...").notifyListeners(SWT.Selection, null);
				find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, null);
			}));
			// what the windows' Preferences action runs
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			host.getAppContext().save();
			// it opened inside the screen
			Rectangle screen = display.getPrimaryMonitor().getClientArea();
			assertTrue(size[0].x <= screen.width && size[0].y <= screen.height, size[0] + " in " + screen);
			// the accounts table takes the page's width but for the buttons beside it, which are about as wide as their texts
			assertTrue(widths[3] <= widths[4] && widths[2] <= widths[4] && widths[0] >= widths[1] - widths[2] - 20, Arrays.toString(widths));
			// the tool dialog opened over Preferences, inside the screen, its field labels ending in ":"
			assertTrue(shown[1].union(shown[0]).equals(shown[1]) && screen.union(shown[0]).equals(screen), Arrays.toString(shown) + " in " + screen);
			assertEquals(List.of("Name:", "Applies To:", "Command:", "Arguments:", "File Pattern:"), toolLabels.subList(0, 5));
			assertTrue(toolLabels.get(5).startsWith("Accelerator") && toolLabels.get(5).endsWith(":"), toolLabels.toString());

			ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()), null);
			assertEquals("dark", restarted.getMainSettings().uiPreferences().getTheme());
			assertTrue(restarted.getBranchModel().getTools().stream().anyMatch(tool -> tool.getName().equals("Open in Editor") && tool.getFileStarter().getExecutable().equals("/usr/bin/editor") && tool.getFilePattern().equals("*.txt")));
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
			long end = System.currentTimeMillis() + 180_000;
			// the main window's Synchronize asks; "Don't ask again" ticked, then Synchronize: the commit is pushed
			LogView2 main = new LogView2(host.getActionRegistry());
			main.open();
			main.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			MainWindowTest.dispatchUntil(display, () -> main.getShownLog() != null && main.getShownLog().getRootFilter() != null, end);
			once(display, end, "Synchronize", dialog -> press(dialog, "Don't ask again", "Synchronize"));
			main.getShownLog().actions.getActionMap().getAction(CommandIds.sync).invoke();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(remote.resolve("refs/heads/master")).equals(head), end);
			assertEquals(head, PullPushTest.readRef(remote.resolve("refs/heads/master")));
			// the project window's Check Out of dev asks; "Don't ask again" ticked, then Checkout
			Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
			Files.writeString(repo.dir.resolve("xtra.c"), "new\n");
			Shell window = PullPushTest.projectWindow(display, host, repo).getShell();
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(window).contains("dev"), end);
			Tree branches = MainWindowTest.widgets(window, Tree.class).get(1);
			doubleClickAndAnswer(display, branches, "dev", "Check Out", end, "Don't ask again", "Checkout");
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/HEAD")).equals("ref: refs/heads/dev") && MainWindowTest.rows(window, "Name").size() == 2, end);
			assertEquals("ref: refs/heads/dev", PullPushTest.readRef(repo.dir.resolve(".git/HEAD")));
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

	/** The project window's commit panel with More options shown: the author link, a picture with the tool tip "name <email>", clicked opens Repository Settings with each heading above its fields and Push reading "ignore submodules" for the unset key; the email changed there and OK write user.email to the repository's config. */
	@Test
	void theAuthorLinkOpensRepositorySettingsWhichWritesTheEmail() throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectory(home.resolve("work")));
			long end = System.currentTimeMillis() + 180_000;
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			CommitView commit = ((RepositoryTab) window.getView()).historyPanel;
			// the commit panel's More options, as its menu item runs
			new MoreOptionsItem(commit, "More options").run();
			Label link = (Label) commit.authorLink.getControl();
			MainWindowTest.dispatchUntil(display, () -> link.getSize().x > 0 && "Tester <tester@example.com>".equals(link.getToolTipText()), end);
			assertTrue(link.getImage() != null && link.getSize().x > 0 && link.getSize().y > 0, "a picture of " + link.getSize());
			assertEquals("Tester <tester@example.com>", link.getToolTipText());
			List<String> shown = new ArrayList<>();
			once(display, end, "Repository Settings", dialog -> {
				for (String[] heading : new String[][] { { "User", "Name:" }, { "Pull", "Pull" }, { "Push", PushTexts.getSubmoduleHandlingLabel() + ":" }, { "Signing", "GPG Program:" } }) {
					Rectangle above = bounds(dialog, heading[0], 0);
					Rectangle field = bounds(dialog, heading[1], heading[0].equals(heading[1]) ? 1 : 0);
					shown.add(heading[0] + (above.y + above.height <= field.y ? " above " : " beside ") + heading[1]);
				}
				shown.add(MainWindowTest.widgets(dialog, Combo.class).get(0).getText());
				MainWindowTest.widgets(dialog, Text.class).stream().filter(text -> text.getText().equals("tester@example.com")).findFirst().orElseThrow().setText("new@example.com");
				find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, null);
				// OK closes the dialog; else it is closed, so that its open ends
				shown.add(dialog.isDisposed() ? "closed by OK" : "open after OK");
				if (!dialog.isDisposed()) {
					dialog.close();
				}
			});
			String before = repo.git("config", "--local", "--list");
			Event click = new Event();
			click.button = 1;
			link.notifyListeners(SWT.MouseDown, click);
			MainWindowTest.dispatchUntil(display, () -> Arrays.stream(display.getShells()).noneMatch(s -> s.getText().equals("Repository Settings")), end);
			assertEquals(List.of("User above Name:", "Pull above Pull", "Push above " + PushTexts.getSubmoduleHandlingLabel() + ":", "Signing above GPG Program:", "ignore submodules", "closed by OK"), shown);
			assertEquals("new@example.com", repo.git("config", "--local", "user.email"));
			// only the changed email is written: the check boxes and the push choice left as read add no key
			assertEquals(before.replace("user.email=tester@example.com", "user.email=new@example.com"), repo.git("config", "--local", "--list"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A tool whose accelerator is Ctrl and the "+" key keeps it in the settings read by the next start. */
	@Test
	void aToolAcceleratorOnThePlusKeyIsInForceAfterARestart() throws Exception {
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			ApplicationSettings settings = MainWindowTest.host(MainWindowTest.display()).getAppContext();
			FileOpenSpec zoom = FileOpenSpec.create("zoomIn", "Zoom In", "/usr/bin/editor", "${filePath}");
			zoom.setKeystroke(KeystrokeBinding.of(SWT.CTRL, '+'));
			List<FileOpenSpec> tools = new ArrayList<>(settings.getBranchModel().getTools());
			tools.add(zoom);
			settings.getBranchModel().updateTools(tools);
			settings.save();

			ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()), null);
			FileOpenSpec read = restarted.getBranchModel().getTools().stream().filter(tool -> tool.getName().equals("Zoom In")).findFirst().orElseThrow();
			assertEquals(KeystrokeBinding.of(SWT.CTRL, '+'), read.getKeystroke());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The display bounds of the index-th label or button of the text in the window. */
	private static Rectangle bounds(Shell shell, String text, int index) {
		Control control = MainWindowTest.widgets(shell, Control.class).stream()
				.filter(c -> c instanceof Label ? ((Label) c).getText().equals(text) : c instanceof Button && ((Button) c).getText().equals(text)).skip(index).findFirst().orElseThrow();
		return shell.getDisplay().map(control.getParent(), null, control.getBounds());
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

	/**
	 * Double-clicks the tree's row until the question of the title shows, and answers it with the
	 * buttons; a double click the window did not take yet (in a loaded run: no question, or the
	 * warning that the repository can't be used while its state is read) is made again, as a user
	 * would.
	 */
	static void doubleClickAndAnswer(Display display, Tree tree, String row, String title, long end, String... buttons) throws InterruptedException {
		boolean[] answered = new boolean[1];
		answer(display, end, title, answered, buttons);
		while (!answered[0] && System.currentTimeMillis() < end) {
			if (Arrays.stream(display.getShells()).noneMatch(shell -> shell.isVisible() && shell.getText().equals(title))) {
				PullPushTest.select(tree, row);
				// the question's own event loop runs here until it is answered
				tree.notifyListeners(SWT.DefaultSelection, new Event());
			}
			MainWindowTest.dispatchUntil(display, () -> answered[0], Math.min(end, System.currentTimeMillis() + 10_000));
		}
	}

	/** Answers the next dialog of the title that has the last button with the buttons, closing one that has not (a warning). */
	private static void answer(Display display, long end, String title, boolean[] answered, String... buttons) {
		once(display, end, title, dialog -> {
			if (MainWindowTest.widgets(dialog, Button.class).stream().anyMatch(button -> button.getText().replace("&", "").equals(buttons[buttons.length - 1]))) {
				answered[0] = true;
				press(dialog, buttons);
			} else {
				dialog.close();
				answer(display, end, title, answered, buttons);
			}
		});
	}

	/** Shows the page of the title, as a click on its entry in the pages' tree does. */
	private static void showPage(Shell dialog, String title) {
		Tree pages = MainWindowTest.widgets(dialog, Tree.class).get(0);
		Event event = new Event();
		event.item = Arrays.stream(pages.getItems()).flatMap(item -> Stream.concat(Stream.of(item), Arrays.stream(item.getItems()))).filter(item -> item.getText().equals(title)).findFirst().get();
		pages.setSelection((TreeItem) event.item);
		pages.notifyListeners(SWT.Selection, event);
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
