/*
 * Tests the update checks against a build number served from a local address that the
 * "norterex.updateCheck.url" system property points to. Each test moves user.home into the temp
 * directory, and restore puts it back and clears the property after every test. The first test
 * drives the registered check action and reads its dialog through answer. The second calls the
 * startup check directly against a file URL. The third shows that the update check mode and the
 * bug reporting preference decide whether a request is made and whether a report file is written.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.CommercialLicenseNag;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.UpdateCallback;
import com.sun.net.httpserver.HttpServer;

/** The update checks read the newest build from the address the "updateCheck.url" setting gives: Help > Check for New Version and the start's check. */
class UpdateCheckTest {

	/**
	 * This system property is the check address; restore clears it so it does not carry into later
	 * tests.
	 */
	private static final String URL_SETTING = "norterex.updateCheck.url";

	@TempDir
	Path dir;

	/**
	 * It is read when the instance is built, before the test changes it, so restore can put back
	 * the real value.
	 */
	private final String userHome = System.getProperty("user.home");

	@AfterEach
	void restore() {
		System.setProperty("user.home", userHome);
		System.clearProperty(URL_SETTING);
	}

	@Test
	void checkForNewVersionTellsWhatTheUpdateAddressHolds() throws Exception {
		Display display = MainWindowTest.display();
		System.setProperty("user.home", dir.resolve("home").toString());
		int running = BetaInfo.getInstance().getBuildNumber();
		// A one-element array lets the handler lambda see the value the test swaps in later. It
		// starts one build above the running one, so the first check finds an update.
		String[] latest = { String.valueOf(running + 1) };
		// Port 0 lets the system choose a free port, which is read back to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/latest", exchange -> {
			byte[] body = latest[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		Shell window = new Shell(display);
		try {
			System.setProperty(URL_SETTING, address + "/latest");
			ResultSink registry = new ResultSink();
			RepositoryActionRegistrar.registerCoreActions(registry, new ExecutionContextImpl(), MainWindowTest.host(display), () -> window);
			ActionBase check = registry.get(CommandIds.checkForNewVersion);

			// The dialog yields its title, its message and its details text. For a running build
			// of 100, the message is "Build 101 ... is available." and the details end with
			// "&build=101".
			List<String> answer = answer(display, window, check);
			assertEquals(List.of("Check for Update", "Build " + (running + 1) + " of NorteRex is available."), answer.subList(0, 2));
			assertTrue(answer.get(2).startsWith("Download it from https://"), answer.get(2));
			assertTrue(answer.get(2).endsWith("&build=" + (running + 1)), answer.get(2));

			// A served build equal to the running one still counts as up to date when it carries a
			// trailing newline.
			latest[0] = running + "\n";
			assertEquals(List.of("Check for Update", "NorteRex is up to date."), answer(display, window, check));

			// No context is registered for /missing, so the server answers 404 and the dialog's
			// second entry is the failure message.
			System.setProperty(URL_SETTING, address + "/missing");
			assertEquals("Checking for a new version failed.", answer(display, window, check).get(1));
		} finally {
			window.dispose();
			server.stop(0);
		}
	}

	@Test
	void theStartsCheckOffersANewerBuildForInstall() throws Exception {
		Display display = MainWindowTest.display();
		System.setProperty("user.home", dir.resolve("home").toString());
		NorteRexHost host = MainWindowTest.host(display);
		int running = BetaInfo.getInstance().getBuildNumber();
		// The check address may also be a file URL; the file holds the running build plus one.
		Path latest = Files.writeString(dir.resolve("latest"), String.valueOf(running + 1));
		System.setProperty(URL_SETTING, latest.toUri().toString());
		LicenseDetails license = host.getRepositoryList().getLicense();
		ModifierFormat format = DisplayUtils.getKeyboard().getModifierFormat();
		ActionExecutor actions = new DefaultActionExecutor();
		// as performUpdate asks, with the check address the start builds
		UpdateCheckInfo info = NorteRexHost.createUpdateInfo(license, host.getAppContext().getMainSettings(), CommercialLicenseNag.create());
		UpdateCallback callback = new UpdateCallback(license, actions, format);
		// With a newer build available, the result carries that version and a download URL that
		// ends in its build parameter.
		UpdateCheckResult result = UpdateCheckResult.check(info, UpdateUi.DEFAULT, host.getResourceManager(), callback, actions, format);
		assertNotNull(result);
		assertEquals(String.valueOf(running + 1), result.getVersion());
		assertTrue(result.getDownloadUrl().endsWith("&build=" + (running + 1)), result.getDownloadUrl());

		// Once the file is rewritten to the running build, check returns null, meaning there is
		// nothing to offer.
		Files.writeString(latest, String.valueOf(running));
		assertNull(UpdateCheckResult.check(info, UpdateUi.DEFAULT, host.getResourceManager(), callback, actions, format));
	}

	@Test
	void withTheirPreferencesOffNoAutomaticCheckIsMadeAndNoBugReportWritten() throws Exception {
		Display display = MainWindowTest.display();
		System.setProperty("user.home", dir.resolve("home").toString());
		NorteRexHost host = MainWindowTest.host(display);
		MainSettings settings = host.getAppContext().getMainSettings();
		// Counts requests so the test can tell whether a check reached the server.
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/latest", exchange -> {
			requests.incrementAndGet();
			// The handler always serves the running build, so an enabled check finds no update and
			// shows nothing.
			byte[] body = String.valueOf(BetaInfo.getInstance().getBuildNumber()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Path reports = dir.resolve("settings");
		// Bug reports go under dir/settings; the test later looks for a bug-reports directory
		// there.
		BugReporting.init(reports, null, Throwable::getMessage, throwable -> true);
		BugReporting.setSettings(settings);
		try {
			System.setProperty(URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/latest");
			// the check the opening window and the periodic task make
			settings.updateSettings().setCheckMode(UpdateCheckMode.DISABLED);
			host.getRepositoryStore().check(LoggerFactory.getLogger("test"), () -> null);
			assertEquals(0, requests.get());
			settings.updateSettings().setCheckMode(UpdateCheckMode.ENABLED);
			host.getRepositoryStore().check(LoggerFactory.getLogger("test"), () -> null);
			assertEquals(1, requests.get());

			// An error logged while bug reporting is off creates no bug-reports directory. Once
			// the preference is on, one logged error writes exactly one file.
			LogFactory.get("test").error("off", new IllegalStateException("off"));
			assertFalse(Files.exists(reports.resolve("bug-reports")));
			settings.getPreferencesHost().setBugReportingEnabled(true);
			LogFactory.get("test").error("on", new IllegalStateException("on"));
			try (var files = Files.list(reports.resolve("bug-reports"))) {
				assertEquals(1, files.count());
			}
		} finally {
			// Runs whether or not the assertions passed, turning bug reporting back off and
			// stopping the server.
			settings.getPreferencesHost().setBugReportingEnabled(false);
			server.stop(0);
		}
	}

	/** Runs the action and reads the title, message and details of the dialog it answers with over the window, then closes the dialog. */
	private static List<String> answer(Display display, Shell window, ActionBase action) throws InterruptedException {
		// The result is filled by the reader timer and is empty until a dialog has been seen.
		List<String> seen = new ArrayList<>();
		// A one-element array lets the lambda schedule itself again by reference.
		Runnable[] reader = new Runnable[1];
		// the dialog runs its own event loop, so it is read and closed from timers that loop runs
		reader[0] = () -> {
			for (Shell shell : window.getShells()) {
				if (shell.isVisible()) {
					seen.add(shell.getText());
					for (Control child : shell.getChildren()) {
						// Labels with empty text are skipped, so the details land at index 2 as
						// the caller expects.
						if (child instanceof Label && !((Label) child).getText().isEmpty()) {
							seen.add(((Label) child).getText());
						} else if (child instanceof Text) {
							seen.add(((Text) child).getText());
						}
					}
					// closed once it is open and waits for the user
					display.timerExec(200, shell::close);
					return;
				}
			}
			display.timerExec(50, reader[0]);
		};
		// The timer is queued before invoke so it is already pending when the dialog starts its
		// loop.
		display.timerExec(50, reader[0]);
		action.invoke();
		// Pumps events until something has been recorded, for at most 30 s. If no dialog appears
		// the list stays empty and the caller's asserts fail.
		MainWindowTest.dispatchUntil(display, () -> !seen.isEmpty(), System.currentTimeMillis() + 30_000);
		return seen;
	}
}
