package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Adding a submodule as the add-submodule wizard schedules it: the repository at the URL is cloned into the path and registered. */
class SubmoduleTest {

	@TempDir
	Path dir;

	@Test
	void addsARepositoryAsSubmodule() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		RemoteUri url = RemoteUri.fromString(library.dir.toString());
		repo.run(new AddSubmoduleAction(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib")), url, url));
		assertEquals("a\n", Files.readString(repo.dir.resolve("lib/a.txt")));
		assertEquals(library.dir.toString(), repo.git("config", "-f", ".gitmodules", "submodule.lib.url"));
		assertTrue(repo.git("status", "--porcelain").contains("A  lib"));
		// a URL chosen other than the source, e.g. relative, is what .gitmodules records
		repo.run(new AddSubmoduleAction(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib2")), RemoteUri.fromString("../library"), url));
		assertEquals("a\n", Files.readString(repo.dir.resolve("lib2/a.txt")));
		assertEquals("../library", repo.git("config", "-f", ".gitmodules", "submodule.lib2.url"));
	}
}
