package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Committing the staged changes with the message from the commit view. */
class CommitOperationTest {

	@TempDir
	Path dir;

	@Test
	void commitsTheStagedChangeWithTheMessage() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		repo.git("add", "a.txt");
		CommitMessages messages = new CommitMessages(new RootSettingsRegistry(PreferenceStoreFactory.create()));
		repo.run(CommitOperation2.createForEntries(Collections.singleton(repo.repository), new MessageTemplate("Second commit", null, messages, false), false, false, false, null));
		assertEquals("Second commit", repo.git("log", "-1", "--format=%s"));
		assertEquals("", repo.git("status", "--porcelain"));
	}
}
