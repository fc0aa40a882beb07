package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cherry-Pick & Commit of the project window's journal entries, as the journal's Cherry-Pick runs it. */
class CherryPickTest {

	@TempDir
	Path dir;

	/** Two entries make two commits on the current branch, the older first; an entry of a subtree goes below the subtree's path. */
	@Test
	void cherryPickAndCommitMakesTheCommits() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "side");
		repo.commit("b.txt", "b\n", "one");
		repo.commit("c.txt", "c\n", "two");
		repo.git("checkout", "-q", "--orphan", "lib");
		repo.git("rm", "-q", "-r", "-f", ".");
		repo.commit("u.txt", "u\n", "lib start");
		repo.commit("u.txt", "fixed\n", "lib fix");
		repo.git("checkout", "-q", "master");
		Files.createDirectories(dir.resolve("lib"));
		repo.commit("lib/u.txt", "u\n", "lib added");
		pick(repo, RepoPath.ROOT, "side^", "side");
		assertEquals("two|one|lib added", repo.git("log", "-3", "--format=%s").replace('\n', '|'));
		pick(repo, RepoPath.fromRelative("lib"), "lib");
		assertEquals("lib fix", repo.git("log", "-1", "--format=%s"));
		assertEquals("fixed\n", Files.readString(dir.resolve("lib/u.txt")));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	private static void pick(GitFixture repo, RepoPath subtree, String... revisions) throws Exception {
		List<CommitId> commits = new ArrayList<>();
		for (String revision : revisions) {
			commits.add(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", revision))));
		}
		repo.run(new CherryPickCommand2(repo.repository, commits, true, false, subtree, null, null, none(RepoContext.class), none(ChangeEntryListener.class), null, null));
	}

	/** The type with every method doing nothing. */
	private static <T> T none(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> null));
	}
}
