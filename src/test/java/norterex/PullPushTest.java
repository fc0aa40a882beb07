package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.NorteRexHost;

/**
 * Remote > Pull's rebase, and a push that the remote rejects, as the log window's actions run them;
 * the project window's Fetch; the commits ahead and behind its upstream on a branch's row; the
 * question before commits that are pushed are modified.
 */
class PullPushTest {

	@TempDir
	Path dir;

	/** A clone of a bare remote whose branch has moved on by a commit the clone lacks, and a local commit. */
	private GitFixture diverged() throws Exception {
		Path remote = dir.resolve("remote.git");
		GitFixture other = new GitFixture(Files.createDirectory(dir.resolve("other")));
		other.git("init", "-q", "--bare", remote.toString());
		other.git("remote", "add", "origin", remote.toString());
		other.git("push", "-q", "origin", "master");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("fetch", "-q", "origin");
		repo.git("reset", "-q", "--hard", "origin/master");
		other.commit("b.txt", "b\n", "remote");
		other.git("push", "-q", "origin", "master");
		repo.commit("c.txt", "c\n", "local");
		return repo;
	}

	@Test
	void pullRebasesTheLocalCommitsOntoTheFetchedOnes() throws Exception {
		GitFixture repo = diverged();
		repo.run(new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, FetchDialogAction.pullStep("origin", "master", true)));
		assertEquals("local\nremote\nfirst", repo.git("log", "--format=%s"));
		assertEquals(repo.git("rev-parse", "origin/master"), repo.git("rev-parse", "HEAD^"));
	}

	@Test
	void rejectedPushFailsWithGitsOutput() throws Exception {
		GitFixture repo = diverged();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			PushResult result = environment.newPushCommand().push(() -> "origin", (List) List.of(FetchRefSpec.create("refs/heads/master", "refs/heads/master", false)),
					PushMode.off, false, false, null, CommandListener.NONE, ProgressDisplay.NONE);
			OperationFailedException error = assertThrows(OperationFailedException.class, () -> PushOptionsHelper.failIfRejected(result, "origin"));
			assertTrue(error.getDetails().contains("[rejected]"), error.getDetails());
		}
		assertNotEquals(repo.git("rev-parse", "master"), repo.git("ls-remote", "origin", "master").split("\\s")[0]);
	}

	/** The project window's Remote > Fetch fetches the selected repository (Pull, Push and Show Log Window are offered for it); its branch row counts the commits ahead and behind; Edit > Clear Output clears the fetch's output. */
	@Test
	void projectWindowFetchesTheSelectedRepository() throws Exception {
		GitFixture repo = diverged();
		repo.git("branch", "-q", "-u", "origin/master");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			Shell shell = projectWindow(display, repo).getShell();
			long end = System.currentTimeMillis() + 30_000;
			MainWindowTest.dispatchUntil(display, () -> branchRows(shell).contains("master 1> origin"), end);
			assertTrue(branchRows(shell).contains("master 1> origin"), branchRows(shell).toString());
			String[][] items = { { "Remote", "Pull..." }, { "Remote", "Push" }, { "Window", "Show Log Window" } };
			// the items follow the window's selected repository a moment after its rows show
			MainWindowTest.dispatchUntil(display, () -> Stream.of(items).allMatch(item -> MercurialTest.menuItem(shell.getMenuBar(), item).isEnabled()), end);
			for (String[] item : items) {
				assertTrue(MercurialTest.menuItem(shell.getMenuBar(), item).isEnabled(), item[1]);
			}
			MercurialTest.menuItem(shell.getMenuBar(), "Remote", "Fetch").notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> branchRows(shell).contains("master 1> <1 origin"), end);
			assertTrue(branchRows(shell).contains("master 1> <1 origin"), branchRows(shell).toString());
			assertEquals("remote", repo.git("log", "-1", "--format=%s", "origin/master"));
			// Edit > Clear Output, offered once the fetch's output shows, clears it
			String[] clear = { "Edit", "Clear Output" };
			MainWindowTest.dispatchUntil(display, () -> MercurialTest.menuItem(shell.getMenuBar(), clear).isEnabled(), end);
			assertTrue(MercurialTest.menuItem(shell.getMenuBar(), clear).isEnabled(), "Clear Output");
			MercurialTest.menuItem(shell.getMenuBar(), clear).notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> !MercurialTest.menuItem(shell.getMenuBar(), clear).isEnabled(), end);
			assertFalse(MercurialTest.menuItem(shell.getMenuBar(), clear).isEnabled(), "output left to clear");
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The main window's branch row counts the commits ahead of and behind the upstream. */
	@Test
	void logWindowCountsAheadAndBehind() throws Exception {
		GitFixture repo = diverged();
		repo.git("branch", "-q", "-u", "origin/master");
		repo.git("fetch", "-q", "origin");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			LogView2 window = new LogView2(MainWindowTest.host(display).getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			MainWindowTest.dispatchUntil(display, () -> branchRows(window.getShell()).contains("master 1> <1 origin"), System.currentTimeMillis() + 30_000);
			assertTrue(branchRows(window.getShell()).contains("master 1> <1 origin"), branchRows(window.getShell()).toString());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A branch started from origin/master and pushed under its own name (push.default current) counts no commits ahead, so Create Pull Request does not ask to push them first. */
	@Test
	void aBranchPushedUnderItsOwnNameIsNotAhead() throws Exception {
		GitFixture repo = diverged();
		repo.git("checkout", "-q", "-b", "feature", "origin/master");
		repo.commit("d.txt", "d\n", "feature");
		repo.git("config", "push.default", "current");
		repo.git("push", "-q", "origin", "feature");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			assertEquals(0, TrackingStatus.forBranch(GitRef.branch("feature"), environment, false, true, ProgressMonitor.NONE).getAhead());
		}
	}

	/** Edit Commit Message, Edit Author and Squash modify local commits (ahead of the upstream, or on a branch without one) without asking. */
	@Test
	void localCommitsAreModifiedWithoutAsking() throws Exception {
		GitFixture repo = diverged();
		repo.git("branch", "-q", "-u", "origin/master");
		repo.git("checkout", "-q", "-b", "solo");
		repo.commit("d.txt", "d\n", "solo");
		assertEquals("ran", confirmIfPushed(repo, "solo", "master"));
	}

	/** A commit that the upstream holds still asks first; closed unanswered, nothing is modified. */
	@Test
	void commitTheUpstreamHoldsAsksFirst() throws Exception {
		GitFixture repo = diverged();
		repo.git("branch", "-q", "-u", "origin/master");
		assertEquals("asked", confirmIfPushed(repo, "master", "origin/master"));
	}

	/** Squash Commits on two commits of the main window with a modified file, the older commit's authorship chosen in its combo (shown just after its label, as far right as the message and its whole text wide): the stash question answered with Stash, the commits are squashed with that authorship and the change is back. */
	@Test
	void squashStashesAndRestoresTheLocalChanges() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.commit("b.txt", "b\n", "second");
		repo.git("commit", "-q", "--amend", "--no-edit", "--author=Ann Older <ann@example.com>", "--date=2020-01-02T03:04:05+00:00");
		repo.commit("c.txt", "c\n", "third");
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			GraphController graph = window.getShownLog().nodeCacheManager.getController();
			MainWindowTest.dispatchUntil(display, () -> graph.getCommits().size() == 3, end);
			graph.selectItems(graph.getCommits().subList(0, 2), true);
			boolean[] placed = new boolean[1];
			PreferencesTest.once(display, end, "Squash Commits", dialog -> {
				Combo authorship = MainWindowTest.widgets(dialog, Combo.class).get(0);
				Label label = MainWindowTest.widgets(dialog, Label.class).stream().filter(l -> l.getText().equals("Authorship:")).findFirst().orElseThrow();
				Rectangle l = display.map(label.getParent(), null, label.getBounds());
				Rectangle c = display.map(authorship.getParent(), null, authorship.getBounds());
				StyledText message = MainWindowTest.widgets(dialog, StyledText.class).get(0);
				Rectangle m = display.map(message.getParent(), null, message.getBounds());
				// the label's text ends, the combo holds each item's text and its button (about as wide as it is high)
				int text = l.x + label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				GC gc = new GC(authorship);
				int widest = Arrays.stream(authorship.getItems()).mapToInt(item -> gc.textExtent(item).x).max().orElseThrow();
				gc.dispose();
				placed[0] = text <= c.x && c.x - text < 20 && c.x + c.width == m.x + m.width && c.width > widest + c.height;
				authorship.select(Arrays.stream(authorship.getItems()).filter(item -> item.endsWith(" - Ann Older")).findFirst().map(authorship::indexOf).orElseThrow());
				authorship.notifyListeners(SWT.Selection, new Event());
				PreferencesTest.find(dialog, Button.class, "Squash Commits").notifyListeners(SWT.Selection, new Event());
			});
			MainWindowTest.press(display, end, "Stash");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.squashCommits).invoke();
			MainWindowTest.dispatchUntil(display, () -> graph.getCommits().size() == 2 && repo.dir.resolve("a.txt").toFile().length() == 8, end);
			assertTrue(placed[0], "the authorship combo just after its label, as far right as the message, its whole text wide");
			assertEquals("Ann Older 2020-01-02T03:04:05+00:00", repo.git("log", "-1", "--format=%an %aI"));
			assertEquals("b.txt\nc.txt", repo.git("diff", "--name-only", "HEAD~1", "HEAD"));
			assertEquals("a.txt", repo.git("diff", "--name-only"));
			assertEquals("", repo.git("stash", "list"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The first commit's checker on the commits as the commit actions hand them on: "ran", or "asked" when its question showed (closed unanswered). */
	private static String confirmIfPushed(GitFixture repo, String... revisions) throws Exception {
		Display display = MainWindowTest.display();
		FileNode root = FileNode.create(repo.dir, FileFilters.DEFAULT);
		List<HistoryCommitNode> commits = new ArrayList<>();
		for (String revision : revisions) {
			CommitId id = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", revision)));
			commits.add(new Change(LightCommit.create(id, true, CommitType.unknown, null, false, false), root));
		}
		String[] result = { "" };
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getText().equals("Edit Commit Message")) {
					result[0] = "asked";
					shell.close();
				}
			}
		});
		new PushedCommitsChecker(() -> null).confirmIfPushed(commits, "Edit Commit Message", () -> result[0] = "ran");
		return result[0];
	}

	/** Local > Commit... of the main window, its dialog's Commit & Push: the commit is made, then pushed as Remote > Push pushes the branch, to its upstream on the bare remote. */
	@Test
	void commitAndPushPushesTheNewCommit() throws Exception {
		Path remote = dir.resolve("remote.git");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", remote.toString());
		repo.git("remote", "add", "origin", remote.toString());
		repo.git("push", "-q", "-u", "origin", "master");
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		repo.git("add", "a.txt");
		String first = repo.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			// the dialog (which waits in its own loop) starts with the message handed over to the repository
			Files.writeString(repo.dir.resolve(".git/NORTEREX_PENDING_MESSAGE"), "pushed");
			MainWindowTest.press(display, end, "Commit & Push");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.commit).invoke();
			MainWindowTest.dispatchUntil(display, () -> !readRef(remote.resolve("refs/heads/master")).equals(first), end);
			assertEquals("pushed", repo.git("log", "-1", "--format=%s"));
			assertEquals(repo.git("rev-parse", "HEAD"), repo.git("--git-dir", remote.toString(), "rev-parse", "master"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Commit... of the main window, its dialog's Commit: a two-paragraph message is committed as it was given. */
	@Test
	void commitKeepsTheMessageAsGiven() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		repo.git("add", "a.txt");
		String first = repo.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			Files.writeString(repo.dir.resolve(".git/NORTEREX_PENDING_MESSAGE"), "Subject\n\nBody one.\nBody two.");
			MainWindowTest.press(display, end, "Commit");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.commit).invoke();
			MainWindowTest.dispatchUntil(display, () -> !readRef(dir.resolve(".git/refs/heads/master")).equals(first), end);
			assertEquals("Subject\n\nBody one.\nBody two.", repo.git("log", "-1", "--format=%B"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Commit... of the main window while a rebase stopped on a resolved conflict asks first; its Continue Rebase finishes the rebase, the commit keeping its author, and reports it under the rebase's name. */
	@Test
	void commitDuringARebaseContinuesIt() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "topic");
		repo.git("config", "user.name", "Alice");
		repo.commit("a.txt", "topic\n", "on topic");
		repo.git("config", "user.name", "Tester");
		repo.git("checkout", "-q", "master");
		repo.commit("a.txt", "master\n", "on master");
		repo.git("checkout", "-q", "topic");
		repo.run(RebaseJob.createRebase(GitRef.branch("master"), false, repo.repository, null, LaunchContexts.getDefault().getLaunchContext()));
		Files.writeString(dir.resolve("a.txt"), "both\n");
		repo.git("add", "a.txt");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			MainWindowTest.dispatchUntil(display, () -> window.getShownLog().getRootNode().getRebaseState() != null, end);
			MainWindowTest.press(display, end, "Continue Rebase");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.commit).invoke();
			MainWindowTest.dispatchUntil(display, () -> !Files.exists(dir.resolve(".git/rebase-merge")) && !Files.exists(dir.resolve(".git/rebase-apply")), end);
			assertEquals("on topic|on master", repo.git("log", "-2", "--format=%s").replace('\n', '|'));
			assertEquals("Alice", repo.git("log", "-1", "--format=%an"));
			assertEquals("", repo.git("status", "--porcelain", "--untracked-files=no"));
			// its Output entry is named as the rebase
			BooleanSupplier reported = () -> MainWindowTest.widgets(window.getShell(), StyledText.class).stream().anyMatch(text -> text.getText().contains("] Rebase: Rebase succeeded."));
			MainWindowTest.dispatchUntil(display, reported, end);
			assertTrue(reported.getAsBoolean());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Remote > Push To... of the main window on the selected branch, a remote's name typed (not picked) into its Remote field: that remote receives the branch. */
	@Test
	void pushToPushesToTheTypedRemote() throws Exception {
		Path remote = dir.resolve("upstream.git");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", remote.toString());
		repo.git("remote", "add", "origin", dir.resolve("origin.git").toString());
		repo.git("remote", "add", "upstream", remote.toString());
		String head = repo.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			Shell shell = MainWindowTest.mainWindow(display, repo.dir, end).getShell();
			MainWindowTest.dispatchUntil(display, () -> branchRows(shell).containsAll(List.of("master", "upstream")), end);
			select(MainWindowTest.widgets(shell, Tree.class).stream().filter(tree -> find(tree.getItems(), "master") != null).findFirst().get(), "master");
			PreferencesTest.once(display, end, "Push To", dialog -> {
				MainWindowTest.widgets(dialog, Combo.class).get(0).setText("upstream");
				PreferencesTest.find(dialog, Button.class, "Push").notifyListeners(SWT.Selection, new Event());
				// the question whether master tracks the remote pushed to
				MainWindowTest.press(display, end, "Skip");
			});
			MercurialTest.menuItem(shell.getMenuBar(), "Remote", "Push To").notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> readRef(remote.resolve("refs/heads/master")).equals(head), end);
			assertEquals(head, readRef(remote.resolve("refs/heads/master")));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Remote > Add... of the main window, a URL typed key by key past origin's URL (where the Name is origin's, locked) and a BackSpace: the Name follows the URL again and OK adds the remote under it. */
	@Test
	void addRemoteAddsAUrlTypedPastAnExistingRemotesUrl() throws Exception {
		Path origin = dir.resolve("origin.git");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("init", "-q", "--bare", origin.toString());
		repo.git("init", "-q", "--bare", origin + "2");
		repo.git("remote", "add", "origin", origin.toString());
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			Shell shell = MainWindowTest.mainWindow(display, repo.dir, end).getShell();
			MainWindowTest.dispatchUntil(display, () -> branchRows(shell).contains("master"), end);
			select(MainWindowTest.widgets(shell, Tree.class).stream().filter(tree -> find(tree.getItems(), "master") != null).findFirst().get(), "master");
			List<String> names = new ArrayList<>();
			PreferencesTest.once(display, end, "Add Remote Repository", dialog -> {
				Text url = MainWindowTest.widgets(dialog, Text.class).get(0);
				Text name = MainWindowTest.widgets(dialog, Text.class).get(1);
				for (char c : (origin + "2x").toCharArray()) {
					url.insert(String.valueOf(c));
					if (url.getText().length() >= origin.toString().length()) {
						names.add(name.getText() + (name.getEditable() ? "" : " (locked)"));
					}
				}
				url.setSelection(url.getCharCount() - 1, url.getCharCount());
				url.insert("");
				names.add(name.getText());
				PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
			});
			MercurialTest.menuItem(shell.getMenuBar(), "Remote", "Add...").notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, () -> readRef(repo.dir.resolve(".git/config")).contains("[remote \"origin.git2\"]"), end);
			assertEquals(List.of("origin (locked)", "origin.git2", "origin.git2x", "origin.git2"), names);
			assertEquals(origin + "2", repo.git("remote", "get-url", "origin.git2"));
			shell.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** A pull from an http:// remote, as the windows run it, connects through the proxy of the Proxy page (applied as the start applies it, no proxy in the environment), and directly once none is set. */
	@Test
	void gitConnectsThroughTheProxyOnlyWhileOneIsSet() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
			repo.git("remote", "add", "origin", "http://127.0.0.1:" + server.getLocalPort() + "/repo.git");
			NorteRexHost host = MainWindowTest.host(MainWindowTest.display());
			MainSettings settings = host.getAppContext().getMainSettings();
			ClientEnvironmentFactory environments = new ClientEnvironments(host.getActionRegistry().getClientEnvironment(), true, () -> null);
			for (ServerSocket reached : new ServerSocket[] { proxy, server }) {
				// as the Proxy page saves its fields
				if (reached == proxy) {
					settings.getPreferencesHost().getProxySettings().putString("host", "127.0.0.1");
					settings.getPreferencesHost().getProxySettings().putInt("port", proxy.getLocalPort());
				} else {
					settings.getPreferencesHost().getProxySettings().remove("host");
				}
				settings.proxySettings().apply(ProcessLauncher.getInstance(), host.getNotifications(), new DefaultActionExecutor());
				Thread pull = new Thread(() -> {
					try {
						new ActionWrapper.GitJob(repo.repository, ChangeKind.ALL, FetchDialogAction.pullStep("origin", "master", true))
								.execute(environments, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
					} catch (Exception e) {
						// the connection is closed unanswered
					}
				});
				pull.start();
				reached.setSoTimeout(30_000);
				try (Socket connection = reached.accept()) {
					String request = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
					assertTrue(request.contains("/repo.git/info/refs"), request);
				}
				pull.join(30_000);
			}
		} finally {
			System.setProperty("user.home", userHome);
			Stream.of("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort").forEach(System::clearProperty);
		}
	}

	/** The commit (or ref) a loose ref file names, empty while it cannot be read. */
	static String readRef(Path file) {
		try {
			return Files.readString(file).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/** The project window with the repository, selected in its Repositories tree. */
	static EmptyWindow projectWindow(Display display, GitFixture repo) throws Exception {
		return projectWindow(display, MainWindowTest.host(display), repo);
	}

	/** The same, in a window of the given host. */
	static EmptyWindow projectWindow(Display display, NorteRexHost host, GitFixture repo) throws Exception {
		EmptyWindow window = new EmptyWindow(host, true);
		window.open();
		StoredRepository added = RemoteStateUpdater.createForPath(repo.dir, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, true, null);
		String name = repo.dir.getFileName().toString();
		// the window's repositories tree lists the repository added to the list, as after a start
		MainWindowTest.dispatchUntil(display, () -> branchRows(window.getShell()).contains(name), System.currentTimeMillis() + 30_000);
		window.addRepositories(Collections.singleton(added), true, true);
		select(MainWindowTest.widgets(window.getShell(), Tree.class).get(0), name);
		return window;
	}

	/** Focuses the tree and selects the row with the text, as a click does. */
	static void select(Tree tree, String row) {
		TreeItem item = find(tree.getItems(), row);
		tree.setSelection(item);
		tree.notifyListeners(SWT.FocusIn, new Event());
		tree.notifyListeners(SWT.Selection, new Event());
	}

	private static TreeItem find(TreeItem[] items, String row) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().equals(row) ? item : find(item.getItems(), row);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the rows of the window's trees. */
	static List<String> branchRows(Shell shell) {
		List<String> rows = new ArrayList<>();
		for (Tree tree : MainWindowTest.widgets(shell, Tree.class)) {
			addRows(tree.getItems(), rows);
		}
		return rows;
	}

	private static void addRows(TreeItem[] items, List<String> rows) {
		for (TreeItem item : items) {
			rows.add(item.getText());
			addRows(item.getItems(), rows);
		}
	}
}
