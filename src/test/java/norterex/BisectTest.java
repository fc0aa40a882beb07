package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bisect from the log: it can start where none runs, and once started, its state is read. */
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

	/** The repository node as the log window reads it. */
	private FileNode node(RepositoryClientEnvironment environment) throws Exception {
		Repository2 handle = environment.getRepositoryHandle();
		return FileNode.create(dir, handle, handle.getIndexState(), environment.getConnection(), null);
	}
}
