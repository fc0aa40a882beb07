/*
 * Exercises the program's Git-Flow support on real repositories that GitFixture builds in the
 * JUnit temp directory. One test drives the installed git-flow extension, and the others drive the
 * built-in GitFlowContext operations in light and full mode. Each checks the outcome with plain
 * git after try-with-resources has closed the RepositoryClientEnvironment. The two window tests
 * point user.home at a folder under the temp directory and restore it in finally. They drive SWT
 * menus and dialogs through the helpers of the other window tests, with every wait bounded by one
 * 60-second deadline.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Git-Flow: the configuration the program writes, then starting and finishing a feature with the git-flow extension and with the built-in operations; the project window's Start Release. */
class GitFlowTest {

	/**
	 * JUnit gives each test a fresh directory, so the repositories, the bare remote and the
	 * redirected home folder of one test never meet those of another.
	 */
	@TempDir
	Path dir;

	@Test
	void startsAndFinishesAFeature() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// The full defaults finish features into develop, so develop is created at master's only
		// commit before anything runs.
		repo.git("branch", "develop");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			// assumeTrue aborts the test as skipped, not failed, when no git-flow version can be
			// read through the executable.
			assumeTrue(GitFlowCommands.getFlowVersion(environment.getGitExecutableHolder()) != null, "git-flow is not installed");
			// Writes the full mode's Git-Flow configuration into the repository before the
			// extension is run against it.
			BranchState.initialize(BranchState.FULL_DEFAULTS, environment.getRepositoryHandle(), null);
			// The subcommand and its arguments reach the extension as given, here "feature start
			// login", which leaves feature/login checked out, as the next assertion reads back
			// through git.
			environment.newGitFlowCommands().runFlow("feature", List.of("start", "login"), CommandListener.NONE);
			assertEquals("feature/login", repo.git("rev-parse", "--abbrev-ref", "HEAD"));
			repo.commit("login.txt", "login\n", "login form");
			environment.newGitFlowCommands().runFlow("feature", List.of("finish", "login"), CommandListener.NONE);
		}
		// Read after the environment closed: finishing left develop checked out, with the
		// feature's commit as its tip.
		assertEquals("develop", repo.git("rev-parse", "--abbrev-ref", "HEAD"));
		assertEquals("login form", repo.git("log", "-1", "--format=%s", "develop"));
		// git branch --list prints nothing when no branch matches, so the empty string shows the
		// feature branch was deleted.
		assertEquals("", repo.git("branch", "--list", "feature/*"));
	}

	@Test
	void startsAndFinishesALightFeatureBuiltIn() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			// Light mode needs neither BranchState.initialize nor a develop branch here: the
			// repository has master only, and the feature starts from it.
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.LIGHT_DEFAULTS, "feature", "start", "login", null, false);
			assertEquals("feature/login", repo.git("rev-parse", "--abbrev-ref", "HEAD"));
			repo.commit("login.txt", "login\n", "login form");
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.LIGHT_DEFAULTS, "feature", "finish", "login", null, false);
		}
		// With the light defaults the finished feature goes back into master, which is left
		// checked out.
		assertEquals("master", repo.git("rev-parse", "--abbrev-ref", "HEAD"));
		// merged with a merge commit (no fast-forward), the feature branch deleted
		assertEquals("login form", repo.git("log", "-1", "--format=%s", "master^2"));
		assertEquals("", repo.git("branch", "--list", "feature/*"));
	}

	/** Finishing a release built in whose base is not develop, with release.finish.squash set: the release lands on its base as one squashed commit. */
	@Test
	void finishesAReleaseSquashedOntoItsOwnBase() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// stable is the base that the release is moved onto below; like develop, it starts at
		// master's commit.
		repo.git("branch", "develop");
		repo.git("branch", "stable");
		String release;
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BranchState.initialize(BranchState.FULL_DEFAULTS, environment.getRepositoryHandle(), null);
			// Started with the full defaults and no base of its own, so release/1.0 branches from
			// develop's commit.
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.FULL_DEFAULTS, "release", "start", "1.0", null, false);
			// Set after start: finish reads this per-branch key, so the release goes to stable and
			// not to its default target.
			repo.git("config", "gitflow.branch.release/1.0.base", "stable");
			repo.git("config", "gitflow.release.finish.squash", "true");
			repo.commit("notes.txt", "notes\n", "release notes");
			// The release tip before finishing, kept to show below that stable received a new
			// commit and not this one.
			release = repo.git("rev-parse", "HEAD");
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.FULL_DEFAULTS, "release", "finish", "1.0", null, false);
		}
		assertEquals("notes", repo.git("show", "stable:notes.txt"));
		// A commit on stable that differs from the release tip means the release was neither
		// fast-forwarded nor merged as it was.
		assertNotEquals(release, repo.git("rev-parse", "stable"));
		// %P prints the parent names separated by spaces, so a single name means stable's new
		// commit has one parent: a squash, not a merge.
		assertEquals(1, repo.git("log", "-1", "--format=%P", "stable").split(" ").length);
	}

	/** Finishing a hotfix published on a bare remote built in: its branch is fetched, not pushed, so the remote gets master, develop and the tag but no remote-tracking ref. */
	@Test
	void finishesAPublishedHotfixFetchingItsBranch() throws Exception {
		// The bare remote sits beside the work tree, not inside it, so its files never appear as
		// untracked in the repository.
		Path remote = dir.resolve("remote.git");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		// The fixture runs git with -C on the work tree, but the absolute path still places the
		// bare repository at dir/remote.git.
		repo.git("init", "-q", "--bare", remote.toString());
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("branch", "develop");
		// -u records the upstreams, so master and develop track origin before the hotfix starts.
		repo.git("push", "-q", "-u", "origin", "master", "develop");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BranchState.initialize(BranchState.FULL_DEFAULTS, environment.getRepositoryHandle(), null);
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.FULL_DEFAULTS, "hotfix", "start", "1.0.1", null, false);
			repo.commit("fix.txt", "fix\n", "fix");
			// Publishes the hotfix branch, with an upstream, before it is finished.
			repo.git("push", "-q", "-u", "origin", "hotfix/1.0.1");
			GitFlowContext.run(environment, CommandListener.NONE, BranchState.FULL_DEFAULTS, "hotfix", "finish", "1.0.1", null, false);
		}
		// --git-dir with the absolute path reads the bare remote; an empty listing under
		// refs/remotes means finish pushed no remote-tracking ref.
		assertEquals("", repo.git("--git-dir", remote.toString(), "for-each-ref", "refs/remotes"));
		// The remote's master equals the local one, so finish pushed master.
		assertEquals(repo.git("rev-parse", "master"), repo.git("--git-dir", remote.toString(), "rev-parse", "master"));
		// 1.0.1:fix.txt resolves through the tag in the remote, so the tag was pushed and holds
		// the hotfix's file.
		assertEquals("fix", repo.git("--git-dir", remote.toString(), "show", "1.0.1:fix.txt"));
	}

	/** Branch > Git-Flow > Configure... of the main window opens on the fields of the mode in force, Light's for a repository without Git-Flow. */
	@Test
	void configureShowsTheFieldsOfTheModeInForce() throws Exception {
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		// Keeps the settings the window reads and writes inside the temp directory; the finally
		// block restores the JVM-wide property for later tests.
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
			// One deadline, 60 seconds from now, shared by every wait of the test.
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			// The Configure action is looked up by command id in the panel map of the shown log.
			ActionBase configure = window.getShownLog().actions.getPanelMap().getAction(CommandIds.flowConfigure);
			// Pumps SWT events until the action turns enabled or the deadline passes.
			MainWindowTest.dispatchUntil(display, configure::isEnabled, end);
			List<String> shown = new ArrayList<>();
			// Registered before perform, which opens the dialog; the handler records the text of
			// each visible label and then closes the dialog.
			PreferencesTest.once(display, end, "Configure Git-Flow", dialog -> {
				MainWindowTest.widgets(dialog, Label.class).stream().filter(Label::isVisible).forEach(label -> shown.add(label.getText()));
				dialog.close();
			});
			configure.perform();
			// The list fills only from the handler, so if it is still empty at the deadline the
			// assertion below fails with it.
			MainWindowTest.dispatchUntil(display, () -> !shown.isEmpty(), end);
			assertTrue(shown.contains("Main Development Branch:"), shown.toString());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Branch > Git-Flow > Start Release of the project window, a name entered in its dialog: the release branch is started from develop and checked out. */
	@Test
	void theProjectWindowStartsARelease() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
		repo.git("branch", "develop");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			// Initialised in a separate environment that is closed before the window opens, so the
			// window finds the full Git-Flow configuration already written.
			BranchState.initialize(BranchState.FULL_DEFAULTS, environment.getRepositoryHandle(), null);
		}
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			Shell shell = PullPushTest.projectWindow(display, repo).getShell();
			// The menu item is looked up by this label path each time it is used, not held.
			String[] start = { "Branch", "Git-Flow", "Start Release" };
			long end = System.currentTimeMillis() + 60_000;
			// Waits until the Start Release item is enabled before selecting it.
			MainWindowTest.dispatchUntil(display, () -> MercurialTest.menuItem(shell.getMenuBar(), start).isEnabled(), end);
			PreferencesTest.once(display, end, "Start Release", dialog -> {
				// The first text field takes the release name, and OK is then fired as a selection
				// event.
				MainWindowTest.widgets(dialog, Text.class).get(0).setText("1.0");
				PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
			});
			MercurialTest.menuItem(shell.getMenuBar(), start).notifyListeners(SWT.Selection, new Event());
			// Polls .git/HEAD directly rather than through git, until it is the symbolic ref of
			// release/1.0.
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.readRef(repo.dir.resolve(".git/HEAD")).equals("ref: refs/heads/release/1.0"), end);
			assertEquals("release/1.0", repo.git("branch", "--show-current"));
			// The new branch points at develop's commit, so the release started from develop.
			assertEquals(repo.git("rev-parse", "develop"), repo.git("rev-parse", "HEAD"));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
