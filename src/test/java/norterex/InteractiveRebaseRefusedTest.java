package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An interactive rebase that git refuses fails with git's error instead of counting as done. */
class InteractiveRebaseRefusedTest {

	@TempDir
	Path dir;

	@Test
	void unstagedChangesFailTheRebase() throws Exception {
		GitFixture repo = new GitFixture(dir);
		String first = repo.git("rev-parse", "HEAD");
		repo.commit("b.txt", "b\n", "second");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		RebaseCommand command = new RebaseCommand(repo.environments.createClientEnvironment(repo.repository));
		Consumer<Map> editor = environment -> environment.put("GIT_SEQUENCE_EDITOR", "true");
		GitException2 error = assertThrows(GitException2.class,
				() -> command.interactiveRebase(new CommitIdView(ShaUtils.parse(first)), null, editor, CommandListener.NONE, CommitOptions2.NONE));
		assertTrue(String.valueOf(error.getMessage()).contains("unstaged changes"), error::getMessage);
		assertEquals("changed\n", Files.readString(dir.resolve("a.txt")));
	}
}
