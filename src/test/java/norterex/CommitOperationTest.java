package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Committing the staged changes with the message from the commit view, and giving a commit a new message. */
class CommitOperationTest {

	@TempDir
	Path dir;

	@Test
	void commitsTheStagedChangeWithTheMessage() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		repo.git("add", "a.txt");
		CommitMessages messages = new CommitMessages(new RootSettingsRegistry(PreferenceStoreFactory.create()));
		repo.run(GitCommitOperation.createForEntries(Collections.singleton(repo.repository), new MessageTemplate("Second commit", null, messages, false), false, false, false, null));
		assertEquals("Second commit", repo.git("log", "-1", "--format=%s"));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	/** Nothing staged (only an untracked file): no commit is made and the file stays untracked; with Amend the last commit's message is changed. */
	@Test
	void makesNoCommitWithNothingStagedButAmendsTheMessage() throws Exception {
		GitFixture repo = new GitFixture(dir);
		Files.writeString(dir.resolve("new.txt"), "new\n");
		String head = repo.git("rev-parse", "HEAD");
		CommitMessages messages = new CommitMessages(new RootSettingsRegistry(PreferenceStoreFactory.create()));
		assertThrows(OperationFailedException.class, () -> repo.run(GitCommitOperation.createForEntries(Collections.singleton(repo.repository), new MessageTemplate("Empty", null, messages, false), false, false, false, null)));
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		assertEquals("?? new.txt", repo.git("status", "--porcelain"));
		repo.run(GitCommitOperation.createForEntries(Collections.singleton(repo.repository), new MessageTemplate("Amended", null, messages, false), true, false, false, null));
		assertEquals("Amended", repo.git("log", "-1", "--format=%s"));
		assertEquals(repo.git("rev-parse", head + "^{tree}"), repo.git("rev-parse", "HEAD^{tree}"));
	}

	/** Edit Last Commit Message with a body: the new summary is followed by a blank line and the body, as Git separates them. */
	@Test
	void aNewMessageOfTheLastCommitKeepsItsBodyApart() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.commit("b.txt", "b\n", "second\n\nThe body.");
		repo.run(new SetCommitMessageOperation(FileNode.create(repo.dir, FileFilters.DEFAULT), "Second commit", "The body."));
		assertEquals("Second commit\n\nThe body.", repo.git("log", "-1", "--format=%B"));
		assertEquals("Second commit", repo.git("log", "-1", "--format=%s"));
	}

	/** Rewording an older commit with a modified file: refused for the uncommitted changes, which stay, and HEAD unchanged. */
	@Test
	void rewordWithUncommittedChangesReportsThem() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.commit("b.txt", "b\n", "second");
		CommitId second = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
		repo.commit("c.txt", "c\n", "third");
		String head = repo.git("rev-parse", "HEAD");
		Files.writeString(dir.resolve("a.txt"), "changed\n");
		OperationFailedException error = assertThrows(OperationFailedException.class, () -> repo.run(new CommandTask(repo.repository, second, "reworded", null,
				BranchDeleteTagTest.stub(RewriteResultListener.class, Map.of()), () -> null, () -> {}, () -> null)));
		assertTrue(error.getMessage().contains("UNCOMMITTED_CHANGES"), error.getMessage());
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		assertEquals("M a.txt", repo.git("status", "--porcelain"));
	}
}
