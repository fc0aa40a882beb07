package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.util.ISVNDebugLog;
import org.tmatesoft.svn.util.SVNDebugLog;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.sc.application.AppDirectories;

/**
 * Cloning a Subversion repository with the standard layout as the clone dialog does: the newest
 * snapshot first, then the history fetched in the background and joined; and a local commit pushed
 * back as the next revision.
 */
class SvnCloneTest {

	@TempDir
	Path dir;
	SVNURL url;
	Path target;
	/** Subversion asks a file:// commit for the user name, and svnserve for the login. */
	final ClientEnvironmentFactory environments = GitFixture.environments(new NullSvnAuthCallback() {
		@Override
		public TunnelSpec getTunnelSpec(RepositoryUrl location, boolean forceFresh) {
			return new TunnelSpec("carol");
		}

		@Override
		public SslCredentials loadSslCredentials(RepositoryUrl location, String realm, boolean forceFresh) {
			return new SslCredentials("carol", "secret");
		}
	});

	/** r1 the layout with trunk/a.txt, r2 a change of it and svn:ignore on trunk, r3 (the newest) a branch. */
	@BeforeEach
	void cloneRepository() throws Exception {
		FSRepositoryFactory.setup();
		url = SVNRepositoryFactory.createLocalRepository(dir.resolve("svn").toFile(), true, false);
		SVNRepository svn = SVNRepositoryFactory.create(url);
		ISVNEditor editor = svn.getCommitEditor("first", null);
		editor.openRoot(-1);
		for (String name : new String[] {"trunk", "branches", "tags"}) {
			editor.addDir(name, null, -1);
			if (name.equals("trunk")) {
				editor.addFile("trunk/a.txt", null, -1);
				editor.applyTextDelta("trunk/a.txt", null);
				editor.closeFile("trunk/a.txt", new SVNDeltaGenerator().sendDelta("trunk/a.txt", new ByteArrayInputStream("a\n".getBytes()), editor, true));
			}
			editor.closeDir();
		}
		editor.closeDir();
		editor.closeEdit();
		editor = svn.getCommitEditor("second", null);
		editor.openRoot(-1);
		editor.openDir("trunk", 1);
		editor.changeDirProperty("svn:ignore", SVNPropertyValue.create("*.log\n"));
		editor.openFile("trunk/a.txt", 1);
		editor.applyTextDelta("trunk/a.txt", null);
		editor.closeFile("trunk/a.txt", new SVNDeltaGenerator().sendDelta("trunk/a.txt", new ByteArrayInputStream("a\n".getBytes()), 0,
				new ByteArrayInputStream("a\nb\n".getBytes()), editor, true));
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
		copy(svn, "branch", "b", "/trunk", 2);
		svn.closeSession();

		target = dir.resolve("clone");
		cloneFrom(null);
	}

	/** Clones into target as the clone dialog does ("Clone from revision" if one is given), then fetches and joins the history. */
	private void cloneFrom(Long revision) throws Exception {
		LogRange range = LogRange.of(RepositoryUrl.of(url));
		new RepositoryCloner(environments).cloneRepository(range, range, revision, SvnBranchLayout.STANDARD, target, false, CommandListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals("a\nb\n", Files.readString(target.resolve("a.txt")));
		try (RepositoryClientEnvironment environment = environments.createClientEnvironment(new ClientConfig(target))) {
			environment.openSession().fetch(CommandListener.NONE, ProgressListener.DEFAULT, ProgressDisplay.NONE, ProgressMonitor.NONE, received -> {
			});
			environment.getSvnJoin().run(true, false, CommandListener.NONE, ProgressDisplay.NONE);
		}
	}

	@Test
	void clonesEveryTrunkRevisionWhenTheNewestIsOnABranch() throws Exception {
		assertEquals("second\nfirst", git("log", "--format=%s", "master"));
		assertTrue(git("log", "-1", "--format=%B", "master").endsWith("git-svn-id: " + url + "/trunk@2 " + svnUuid()));
		assertEquals("branch\nsecond\nfirst", git("log", "--format=%s", "refs/remotes/b"));
		assertEquals("/*.log\n", Files.readString(target.resolve(".gitignore")));
		assertEquals("", git("status", "--porcelain"));
	}

	@Test
	void pushesALocalCommitAsTheNextRevision() throws Exception {
		commitAndPush("c.txt", "c\n", "local");
		SVNRepository svn = SVNRepositoryFactory.create(url);
		assertEquals(4, svn.getLatestRevision());
		assertEquals("local", svn.getRevisionPropertyValue(4, "svn:log").getString());
		assertEquals("carol", svn.getRevisionPropertyValue(4, "svn:author").getString());
		svn.closeSession();
		assertTrue(git("log", "-1", "--format=%B", "master").contains("git-svn-id: " + url + "/trunk@4 "));
		assertEquals(git("rev-parse", "master"), git("rev-parse", "refs/remotes/trunk"));
	}

	/** A clone from r4, a trunk change made when the branch exists beside trunk, holds the history from r4 on. */
	@Test
	void clonesTheHistoryFromTheGivenRevisionOn() throws Exception {
		commitAndPush("c.txt", "c\n", "local");
		target = dir.resolve("from4");
		cloneFrom(4L);
		assertEquals("local", git("log", "--format=%s", "master"));
		assertTrue(git("log", "--format=%B", "master").endsWith("git-svn-id: " + url + "/trunk@4 " + svnUuid()));
		assertEquals("1", git("rev-list", "--count", "refs/remotes/b"));
	}

	/** The .gitignore that the clone made of svn:ignore goes back as svn:ignore. */
	@Test
	void pushesAChangedGitignoreAsSvnIgnore() throws Exception {
		commitAndPush(".gitignore", "/*.log\n*.tmp\n", "ignore tmp");
		SVNRepository svn = SVNRepositoryFactory.create(url);
		SVNProperties properties = new SVNProperties();
		svn.getDir("trunk", 4, properties, (Collection<?>) null);
		svn.closeSession();
		assertEquals("*.log\n*.tmp\n", properties.getStringValue("svn:ignore"));
		assertEquals("", git("status", "--porcelain"));
	}

	/**
	 * A new clone opened in the main window's log still has its history to fetch: the log's fetch
	 * tracker, asked as the log's working-tree scan asks it (LogView3), fetches and joins it.
	 */
	@Test
	void theLogOfANewCloneFetchesAndJoinsItsHistory() throws Exception {
		final Display display = MainWindowTest.display();
		target = dir.resolve("fresh");
		LogRange range = LogRange.of(RepositoryUrl.of(url));
		new RepositoryCloner(environments).cloneRepository(range, range, null, SvnBranchLayout.STANDARD, target, false, CommandListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
		FileNode node = FileNode.create(target, FileFilters.DEFAULT);
		assertTrue(node.needsClone());
		ClientEnvironmentConfig config;
		try (RepositoryClientEnvironment environment = environments.createClientEnvironment(node)) {
			config = environment.getConfig();
		}
		Shell shell = new Shell(display);
		try {
			// as the host and the log build them, with the background work run at once
			NodeListener notices = new NodeListener() {
				public void save(ReminderAction reminder) {
				}

				public void notifyChange(ReminderAction reminder, int changeFlags) {
				}
			};
			DetachedFetchManager manager = new DetachedFetchManager(environments, () -> config, config::getGitExecutable, null, notices, Runnable::run);
			RevisionListPanel status = new RevisionListPanel(DateFormat.getDateInstance(), shell);
			status.createControl(shell);
			DetachedFetchTracker tracker = new DetachedFetchTracker(manager, new ActiveCounter(status, List.of(DetachedFetchTracker.label)), null, null, () -> shell);
			tracker.track(node);
			tracker.register();
			tracker.scheduleClone(node, RepoPath.ROOT);
		} finally {
			shell.dispose();
		}
		assertFalse(node.needsClone());
		assertEquals("second\nfirst", git("log", "--format=%s", "master"));
		assertEquals("branch\nsecond\nfirst", git("log", "--format=%s", "refs/remotes/b"));
	}

	/** The repository served by svnserve to carol only clones as the file:// one, with the login the environment's callback gives. */
	@Test
	void clonesARepositoryThatNeedsALogin() throws Exception {
		try (SvnServe server = SvnServe.start(dir.resolve("svn"), "carol", "secret")) {
			url = SVNURL.parseURIEncoded(server.url);
			target = dir.resolve("login");
			cloneFrom(null);
		}
		assertEquals("second\nfirst", git("log", "--format=%s", "master"));
		assertEquals("branch\nsecond\nfirst", git("log", "--format=%s", "refs/remotes/b"));
	}

	/** With connection logging (the "defaultConnectionLogging" setting), the bytes sent to svnserve are logged, not sent twice. */
	@Test
	void clonesOverSvnserveWithTheConnectionLogOn() throws Exception {
		final ISVNDebugLog log = SVNDebugLog.getDefaultLog();
		final ByteArrayOutputStream connectionLog = new ByteArrayOutputStream();
		try (SvnServe server = SvnServe.start(dir.resolve("svn"), "carol", "secret")) {
			SvnDebugLog.setup(log, new PrintStream(connectionLog, true));
			url = SVNURL.parseURIEncoded(server.url);
			target = dir.resolve("logged");
			cloneFrom(null);
		} finally {
			SVNDebugLog.setDefaultLog(log);
		}
		assertEquals("second\nfirst", git("log", "--format=%s", "master"));
		assertTrue(connectionLog.toString().contains("( success"), connectionLog::toString);
	}

	/**
	 * The clone dialog's check of a password-protected svnserve repository: its SVN Authentication
	 * question answered with a typed password ("Store password" unticked) logs in at once.
	 */
	@Test
	void theCloneCheckLogsInWithTheTypedPassword() throws Exception {
		try (SvnServe server = SvnServe.start(dir.resolve("svn"), "alice", "secret1")) {
			final Display display = MainWindowTest.display();
			final Shell window = new Shell(display);
			// the authentication the program builds for a window, of a new user's settings
			ApplicationSettings settings = new ApplicationSettings(new HashSet<>(), AppDirectories.create(Environment.get().getAppName(), dir.resolve("home")), null);
			SvnAuthCallback auth = settings.getMainSettings().getSvnOptions(settings.getWorkspaceSettings(), () -> window);
			AtomicInteger asked = new AtomicInteger();
			AtomicReference<Object> ended = new AtomicReference<>();
			long end = System.currentTimeMillis() + 30_000;
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					Shell login = Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("SVN Authentication")).findFirst().orElse(null);
					if (login != null && asked.incrementAndGet() == 1) {
						List<Text> fields = MainWindowTest.widgets(login, Text.class);
						fields.get(0).setText("alice");
						fields.get(1).setText("secret1");
						PreferencesTest.find(login, Button.class, "Login").notifyListeners(SWT.Selection, new Event());
					} else if (login != null) {
						// asked again: the password did not get through
						login.dispose();
					}
					if (ended.get() == null && System.currentTimeMillis() < end) {
						display.timerExec(100, this);
					}
				}
			});
			new Thread(() -> {
				try {
					ended.set(SvnLocationWithRevision.create(LogRange.of(RepositoryUrl.of(SVNURL.parseURIEncoded(server.url))), auth));
				} catch (Throwable e) {
					ended.set(e);
				}
			}).start();
			MainWindowTest.dispatchUntil(display, () -> ended.get() != null, end);
			window.dispose();
			assertTrue(ended.get() instanceof SvnLocationWithRevision, String.valueOf(ended.get()));
			assertEquals(1, asked.get());
		}
	}

	/** The clone dialog's check (Next on its first page) of a path the svnserve repository lacks: refused with Subversion's "doesn't exist", no location passed on. */
	@Test
	void theCloneCheckRefusesAMissingPath() throws Exception {
		try (SvnServe server = SvnServe.start(dir.resolve("svn"), "carol", "secret");
				RepositoryClientEnvironment environment = environments.createClientEnvironment(new ClientConfig(target))) {
			AtomicReference<SvnLocationWithRevision> passed = new AtomicReference<>();
			OperationListener listener = new OperationListener() {
				public void onGitResult(RemoteUri remoteUri, RemoteRefs refs) {
				}

				public void onSvnResult(SvnLocationWithRevision result) {
					passed.set(result);
				}

				public void onRefsLoaded(Path path, List refs) {
				}
			};
			ExecuteSvnAction check = new ExecuteSvnAction(RemoteUri.fromString(server.url + "/nosuchdir"), listener, environment.getConfig());
			OperationFailedException e = assertThrows(OperationFailedException.class, () -> check.run(this, ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null));
			assertTrue(e.getMessage().contains("/nosuchdir' doesn't exist"), e.getMessage());
			assertNull(passed.get());
		}
	}

	/** r4, a commit on the branch right after its copy in r3: the clone has it on the branch's ref, trunk unchanged; a branch copied from a revision that did not change trunk has trunk's files; one copied from b at r3 starts from b's r3. */
	@Test
	void clonesABranchCommitMadeRightAfterTheCopy() throws Exception {
		SVNRepository svn = SVNRepositoryFactory.create(url);
		ISVNEditor editor = svn.getCommitEditor("fix", null);
		editor.openRoot(-1);
		editor.openDir("branches", -1);
		editor.openDir("branches/b", -1);
		editor.addFile("branches/b/FIX.txt", null, -1);
		editor.applyTextDelta("branches/b/FIX.txt", null);
		editor.closeFile("branches/b/FIX.txt", new SVNDeltaGenerator().sendDelta("branches/b/FIX.txt", new ByteArrayInputStream("fix\n".getBytes()), editor, true));
		editor.closeDir();
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
		// r5 trunk copied from r4, where trunk did not change: the branch starts from trunk's r2
		copy(svn, "late", "late", "/trunk", 4);
		// r6 a copy of b from r3, before its fix: the new branch starts from b's r3, not from the fix
		copy(svn, "old", "old", "/branches/b", 3);
		svn.closeSession();
		target = dir.resolve("fix");
		cloneFrom(null);
		assertEquals("fix\nbranch\nsecond\nfirst", git("log", "--format=%s", "refs/remotes/b"));
		assertEquals("fix", git("show", "refs/remotes/b:FIX.txt"));
		assertEquals("a\nb", git("show", "refs/remotes/late:a.txt"));
		assertEquals(git("rev-parse", "refs/remotes/b~1"), git("rev-parse", "refs/remotes/old~1"));
		assertEquals("old\nbranch\nsecond\nfirst", git("log", "--format=%s", "refs/remotes/old"));
		assertEquals("second\nfirst", git("log", "--format=%s", "master"));
	}

	/** Commits a copy of source at revision as branches/name. */
	private static void copy(SVNRepository svn, String message, String name, String source, long revision) throws Exception {
		final ISVNEditor editor = svn.getCommitEditor(message, null);
		editor.openRoot(-1);
		editor.openDir("branches", -1);
		editor.addDir("branches/" + name, source, revision);
		editor.closeDir();
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
	}

	private void commitAndPush(String file, String text, String message) throws Exception {
		Files.writeString(target.resolve(file), text);
		git("add", file);
		git("-c", "user.name=Carol", "-c", "user.email=carol@example.com", "commit", "-q", "-m", message);
		new PushSession.SvnPushJob(new ClientConfig(target), List.of(GitRef.branch("master")))
				.execute(environments, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
	}

	private String svnUuid() throws Exception {
		SVNRepository svn = SVNRepositoryFactory.create(url);
		try {
			return svn.getRepositoryUUID(true);
		} finally {
			svn.closeSession();
		}
	}

	private String git(String... args) throws Exception {
		String[] command = new String[args.length + 3];
		command[0] = "git";
		command[1] = "-C";
		command[2] = target.toString();
		System.arraycopy(args, 0, command, 3, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		return output.trim();
	}
}
