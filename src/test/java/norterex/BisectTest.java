package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bisect from the log: it can start where none runs, and once started, its state is read; the main window's Bisect items follow that state. */
class BisectTest {

	@TempDir
	Path dir;

	@Test
	void startsWhereNoneRunsAndReadsTheStartedState() throws Exception {
		GitFixture repo = new GitFixture(dir);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			assertTrue(Bisect.canStart(node(environment)));
			environment.newBisectCommand().start(CommandListener.NONE);
			assertNotNull(Bisect.getState(node(environment)));
			assertFalse(Bisect.canStart(node(environment)));
		}
	}

	/** Branch > Bisect in the main window: only Start while no bisect runs; Good, Bad and Exit but not Start once Start has begun one. */
	@Test
	void theBisectItemsFollowTheBisectState() throws Exception {
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			ActionMap actions = window.getShownLog().actions.getPanelMap();
			List<ActionBase> items = Stream.of(CommandIds.bisectStart, CommandIds.bisectGood, CommandIds.bisectBad, CommandIds.bisectExit).map(actions::getAction).toList();
			MainWindowTest.dispatchUntil(display, items.get(0)::isEnabled, end);
			assertEquals(List.of(true, false, false, false), items.stream().map(ActionBase::isEnabled).toList());
			items.get(0).perform();
			MainWindowTest.dispatchUntil(display, () -> !items.get(0).isEnabled(), end);
			assertEquals(List.of(false, true, true, true), items.stream().map(ActionBase::isEnabled).toList());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The repository node as the log window reads it. */
	private FileNode node(RepositoryClientEnvironment environment) throws Exception {
		LocalGitRepository handle = environment.getRepositoryHandle();
		return FileNode.create(dir, handle, handle.getIndexState(), environment.getConnection(), null);
	}
}
