package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blaming a file: each line is attributed to the commit that added it, with that commit's author. */
class BlameTest {

	@TempDir
	Path dir;

	@Test
	void attributesEachLineToItsCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		String first = repo.git("rev-parse", "HEAD");
		repo.git("config", "user.name", "Other");
		repo.commit("a.txt", "a\nb\n", "second");
		String second = repo.git("rev-parse", "HEAD");
		List<String> authors = new ArrayList<>();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			BlameModel model = new Annotator(new ClientConfig(dir), environment.getRepositoryHandle().getGitRepo(), PathWalkBuilder.DEFAULTS.getFlags())
				.generate(RepoPath.fromRelative("a.txt"), null, CommitOptions2.NONE, ProgressMonitor.NONE);
			RevisionLines head = model.getLines(model.getRevisions().get(0));
			for (int i = 0; i < head.getLineCount(); i++) {
				BlameRevision revision = head.getLine(i).getRevision();
				authors.add(head.getLine(i).getContent().trim() + "@" + revision.getCommitId().getValue() + " " + revision.getCommit().getAuthorName());
			}
		}
		assertEquals(List.of("a@" + first + " Tester", "b@" + second + " Other"), authors);
	}
}
