package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The committed side of a compare: the file as of a commit, exported for the diff view beside the working tree file. */
class CompareExportTest {

	@TempDir
	Path dir;

	@Test
	void exportsTheFileAsOfTheCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		CommitId first = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
		repo.commit("a.txt", "a\nb\n", "second");
		Files.writeString(dir.resolve("a.txt"), "working\n");
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			RepoPath file = RepoPath.fromRelative("a.txt");
			assertEquals("a\n", Files.readString(CompareJob.exportRevision(file, TreeRef.ofCommit(first), false, environment, null, false)));
			assertEquals("a\nb\n", Files.readString(CompareJob.exportRevision(file, TreeRef.HEAD, false, environment, null, false)));
		}
	}
}
