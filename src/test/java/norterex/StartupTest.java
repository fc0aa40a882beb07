package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.OpenRequest;
import com.miratra.sc.application.AppDirectories;

/** What one start leaves for the next: the request it forwards, and the mark of an incomplete start. */
class StartupTest {

	@TempDir
	Path dir;

	@Test
	void aSecondStartForwardsItsRequestToTheRunningInstance() throws Exception {
		// the labels name the lock and port files, as the start sets them
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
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

	@Test
	void onlyAStartThatDidNotCompleteLeavesItsMark() throws Exception {
		AppDirectories app = AppDirectories.create("test", dir);
		Files.createDirectories(app.getSettingsDir());
		// a start marks itself and its settings are written; completing removes the mark
		UsageStats first = UsageStats.load(app, () -> { }, new HashSet<>());
		assertEquals(0, first.getInvocations(NorteRexHost.STARTUP_MARKER));
		first.recordInvocation(NorteRexHost.STARTUP_MARKER);
		first.save(false);
		first.removeInvocations(NorteRexHost.STARTUP_MARKER);
		first.sync(true);
		UsageStats second = UsageStats.load(app, () -> { }, new HashSet<>());
		assertEquals(0, second.getInvocations(NorteRexHost.STARTUP_MARKER));
		// a start that ends before it completes leaves the mark for the next one
		second.recordInvocation(NorteRexHost.STARTUP_MARKER);
		second.save(false);
		assertEquals(1, UsageStats.load(app, () -> { }, new HashSet<>()).getInvocations(NorteRexHost.STARTUP_MARKER));
	}
}
