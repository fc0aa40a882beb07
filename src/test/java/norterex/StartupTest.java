package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.NorteRexStartup;
import com.miratra.norterex.OpenRequest;
import com.miratra.q.gui.theme.DefaultTheme;
import com.miratra.q.gui.theme.ThemeManager;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.ApplicationBase;

/** What one start leaves for the next: the request it forwards or the end it asks of the running program, and the mark of an incomplete start; a missing theme file; a debug start's aids and its Debug Log. */
class StartupTest {

	@TempDir
	Path dir;

	@Test
	void aSecondStartForwardsItsRequestToTheRunningInstance() throws Exception {
		labels();
		AppDirectories app = AppDirectories.create("test-" + System.nanoTime(), dir);
		Files.createDirectories(app.getSettingsDir());
		// the running instance, as its start installs the command server and the "app" handler
		CommandServer server = RunningInstance.startServer(app, new DefaultActionExecutor());
		ServerHandlers handlers = new ServerHandlers();
		server.register(handlers);
		BlockingQueue<String[]> received = new ArrayBlockingQueue<>(1);
		handlers.setDispatcher((command, argument) -> received.add(new String[] { command, argument }));
		try {
			assertTrue(RunningInstance.forward(new OpenRequest(OpenTarget.log, "/work/repo2", "abc123"), app));
			String[] command = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(command);
			assertEquals("open", command[0]);
			OpenRequest request = OpenRequest.fromLine(command[1]);
			assertEquals(OpenTarget.log, request.getTarget());
			assertEquals("/work/repo2", request.getPath());
			assertEquals("abc123", request.getAnchorCommit());
		} finally {
			server.close();
		}
	}

	/** The labels name the lock and port files, as the start sets them. */
	private static void labels() {
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
	}

	@Test
	void aSecondStartEndsTheRunningProgram() throws Exception {
		MainWindowTest.display();
		labels();
		String name = "test-" + System.nanoTime();
		Path out = dir.resolve("running.out");
		Process running = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + dir.resolve("home"),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), StartupTest.class.getName(), dir.toString(), name)
				.redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			long end = System.currentTimeMillis() + 60_000;
			while (running.isAlive() && !Files.readString(out).contains("ready") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			// a start of a build that is not a release asks the running program to end, and waits for it
			RunningInstance.shutdown(AppDirectories.create(name, dir));
			assertTrue(running.waitFor(30, TimeUnit.SECONDS), "the running program ended");
			assertEquals(0, running.exitValue());
		} finally {
			running.destroyForcibly();
		}
	}

	@Test
	void aStartThatTakesTheLockOfAnInstanceEndedWhileItForwardedGoesOn() throws Exception {
		MainWindowTest.display();
		Path tmp = Files.createDirectories(dir.resolve("tmp"));
		String name = "norterex-NorteRex-" + System.getProperty("user.name", "user");
		Path portFile = tmp.resolve(name + ".port");
		// the running instance holds the lock and ends when the start contacts it, so the start's forward fails
		try (FileChannel lockFile = FileChannel.open(tmp.resolve(name + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				ServerSocket running = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FileLock lock = lockFile.lock();
			String port = String.valueOf(running.getLocalPort());
			Files.writeString(portFile, port);
			Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + dir.resolve("home"), "-Djava.io.tmpdir=" + tmp,
					"-Dnorterex.exitRunningInstance=false", "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), NorteRexStartup.class.getName())
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			try {
				running.setSoTimeout(60_000);
				try (Socket forwarded = running.accept()) {
					lock.release();
				}
				// the start takes the lock on its retry and goes on to its own command server
				long end = System.currentTimeMillis() + 60_000;
				while (Files.readString(portFile).equals(port) && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				assertNotEquals(port, Files.readString(portFile));
			} finally {
				start.destroyForcibly();
			}
		}
	}

	/** The running program of aSecondStartEndsTheRunningProgram: its window, its command server with the host as receiver, and the start's end. */
	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		NorteRexHost host = MainWindowTest.host(display);
		new LogView2(host.getActionRegistry()).open();
		Method endWithLastWindow = NorteRexStartup.class.getDeclaredMethod("endWithLastWindow", Display.class);
		endWithLastWindow.setAccessible(true);
		endWithLastWindow.invoke(null, display);
		ServerHandlers handlers = new ServerHandlers();
		RunningInstance.startServer(AppDirectories.create(args[1], Path.of(args[0])), new DefaultActionExecutor()).register(handlers);
		handlers.setDispatcher(host.getDispatcher());
		System.out.println("ready");
		DisplayUtils.runEventLoop();
		System.exit(0);
	}

	@Test
	void aDebugStartSetsUpItsAidsOffTheUiThread() throws Exception {
		Display display = MainWindowTest.display();
		Method initServices = NorteRexStartup.class.getDeclaredMethod("initServices");
		initServices.setAccessible(true);
		for (char c = 'A'; c <= 'F'; c++) {
			Field label = RepositoryLabels.class.getDeclaredField("label" + c);
			label.setAccessible(true);
			label.set(null, null); // the start's constructor sets them again
		}
		NorteRexStartup start = new NorteRexStartup(new String[0]);
		System.setProperty("norterex.debug", "true");
		try {
			// startApplication runs startMainWindow, and so initServices, in the background while the UI thread runs its event loop
			CompletableFuture<Object> done = CompletableFuture.supplyAsync(() -> {
				try {
					return initServices.invoke(start);
				} catch (ReflectiveOperationException e) {
					throw new CompletionException(e.getCause());
				}
			});
			while (!done.isDone()) {
				display.readAndDispatch();
			}
			done.get();
		} finally {
			System.clearProperty("norterex.debug");
		}
	}

	@Test
	void aDebugStartsDebugLogListsTheLogsLoadingUntilItsClear() throws Exception {
		MainWindowTest.display();
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		Path out = dir.resolve("debug.out");
		// MemoryStatLogger.ENABLED is read as its class loads: the debug start is a program of its own
		Process debugStart = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dnorterex.debug=true", "-Duser.home=" + dir.resolve("home"),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), DebugLogStart.class.getName(), repo.dir.toString())
				.redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue(debugStart.waitFor(120, TimeUnit.SECONDS), "the debug start ended");
		} finally {
			debugStart.destroyForcibly();
		}
		List<String> lines = Files.readAllLines(out);
		assertEquals("shown: Debug Log", lines.get(0));
		assertTrue(lines.get(1).matches("loaded: .*Log graph of \\.: 1 commits in .*"), lines.get(1));
		assertTrue(lines.get(2).matches("refreshed: (.*Log graph of \\.: 1 commits in .*){2}"), lines.get(2));
		assertFalse(lines.get(3).contains("Log"), lines.get(3));
	}

	/** The debug start of aDebugStartsDebugLogListsTheLogsLoadingUntilItsClear: its main window on the repository, Window > Debug Log, Log > Refresh, the view's Clear. */
	static final class DebugLogStart {
		public static void main(String[] args) throws Exception {
			Display display = Display.getDefault();
			LogView2 window = new LogView2(MainWindowTest.host(display).getActionRegistry());
			window.open();
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(Path.of(args[0]))), null, CommitHolder.EMPTY);
			long end = System.currentTimeMillis() + 60_000;
			MainWindowTest.dispatchUntil(display, () -> window.getShell().getText().contains("Log for"), end);
			ActionMap actions = window.getShownLog().actions.getPanelMap();
			actions.getAction(CommandIds.windowDebugLog).invoke();
			CTabItem shown = MainWindowTest.widgets(window.getShell(), CTabFolder.class).get(0).getSelection();
			System.out.println("shown: " + shown.getText());
			StyledText text = MainWindowTest.widgets((Composite) shown.getControl(), StyledText.class).get(0);
			// the first load shown to its end: a refresh asked while it still runs is taken into it
			MainWindowTest.dispatchUntil(display, () -> text.getText().contains("Graph shown: 1 rows"), end);
			System.out.println("loaded: " + text.getText().replace('\n', ' '));
			actions.getAction(CommandIds.refresh).invoke();
			MainWindowTest.dispatchUntil(display, () -> text.getText().split("Log graph of").length > 2, end);
			System.out.println("refreshed: " + text.getText().replace('\n', ' '));
			MainWindowTest.widgets((Composite) shown.getControl(), ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, new Event());
			System.out.println("cleared: " + text.getText().replace('\n', ' '));
			System.exit(0);
		}
	}

	@Test
	void aStartKilledAfterItsMarkLeadsToTheQuestionAtTheNextStart() throws Exception {
		AppDirectories app = AppDirectories.create("test", dir);
		Files.createDirectories(app.getSettingsDir());
		Method markStart = NorteRexStartup.class.getDeclaredMethod("markStart", UsageStats.class);
		markStart.setAccessible(true);
		// a start marks itself in the settings it loads, then is killed: it writes nothing more
		assertEquals(false, markStart.invoke(null, new ApplicationSettings(new HashSet<>(), app, null).getFileSettings()));
		// the next start finds the mark and asks; it completes, and the host's "startupComplete" removes the mark
		UsageStats next = new ApplicationSettings(new HashSet<>(), app, null).getFileSettings();
		assertEquals(true, markStart.invoke(null, next));
		next.removeInvocations(NorteRexHost.STARTUP_MARKER);
		next.sync(true);
		assertEquals(false, markStart.invoke(null, new ApplicationSettings(new HashSet<>(), app, null).getFileSettings()));
	}

	@Test
	void aThemeSettingNamingAMissingFileStartsWithTheDefaultTheme() throws Exception {
		final Display display = MainWindowTest.display();
		Method applyTheme = ApplicationBase.class.getDeclaredMethod("applyTheme", Display.class, String.class, String.class, String.class, String.class);
		applyTheme.setAccessible(true);
		// the start's call with "ui: theme:" naming an own theme file that was deleted
		assertEquals("light", applyTheme.invoke(null, display, dir.resolve("own-dark.theme").toString(), "norterex-light-theme.properties", "norterex-dark-theme.properties", "norterex-dark-default-theme.properties"));
		assertTrue(new ThemeManager(display).getTheme() instanceof DefaultTheme);
	}
}
