/*
 * Checks two log window helpers against small GitFixture repositories. FileTreeView.walkChanges
 * lists the files a commit changes against its parent, or against a second commit when one is
 * given. CommitGraphViewer.shownRows filters and orders graph rows by an author search, by first
 * parents only, and by sort mode.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log window: the files of a selected commit, and the graph's filter by author and first parents. */
class LogWindowTest {

	@TempDir
	Path dir;

	@Test
	void listsTheFilesOfACommitAgainstItsParentOrAnotherCommit() throws Exception {
		GitFixture repo = new GitFixture(dir);
		// Starting from the fixture's commit with a.txt, a.txt is changed, b.txt added and a.txt
		// then deleted, so the last commit's own change is only the deletion.
		CommitId first = head(repo);
		repo.commit("a.txt", "changed\n", "change a");
		repo.commit("b.txt", "b\n", "add b");
		repo.git("rm", "-q", "a.txt");
		repo.git("commit", "-q", "-m", "remove a");
		CommitId last = head(repo);
		DirectoryProvider directories = new ExecutablePath(Paths.get("/usr/bin/git"));

		// With null as the other commit, the last commit is compared with its parent.
		assertEquals(List.of("a.txt D"), files(FileTreeView.walkChanges(directories, repo.repository, last, null)));
		// Against the first commit, the change to a.txt in between is folded into its deletion,
		// and b.txt counts as added.
		assertEquals(List.of("a.txt D", "b.txt A"), files(FileTreeView.walkChanges(directories, repo.repository, last, first)));
		// the first commit has no parent: all its files are added
		assertEquals(List.of("a.txt A"), files(FileTreeView.walkChanges(directories, repo.repository, first, null)));
	}

	@Test
	void filtersTheGraphByAuthorAndByFirstParents() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "feature");
		commitAs(repo, "Bob", "f.txt", "feature work");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("merge", "-q", "--no-edit", "feature");
		CommitId head = head(repo);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			// The graph is built once and copied for each call, so each filter works on the full
			// set of rows.
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, Collections.singleton(head), false,
					RefDatabase.load(handle.getGitRepo(), false), head, null, null, false, ProgressMonitor.NONE);
			LogViewSettings settings = new LogViewSettings(PreferenceStoreFactory.create(), null);
			TreeModel search = new TreeModel(settings.getModelView(), settings.getTreeOptions());

			assertEquals(List.of("Merge branch 'feature'", "on master", "feature work", "first"),
					subjects(CommitGraphViewer.shownRows(graph.getRowsCopy(), SortMode.AS_IS, false, search)));
			// The lowercase pattern finds the commit whose author name is "Bob", and only that
			// one.
			search.setPattern("bob", true, false);
			assertEquals(List.of("feature work"), subjects(CommitGraphViewer.shownRows(graph.getRowsCopy(), SortMode.AS_IS, false, search)));
			search.setPattern(null, true, false);
			// Passing true leaves out "feature work", which is reachable only through the merge's
			// second parent.
			assertEquals(List.of("Merge branch 'feature'", "on master", "first"),
					subjects(CommitGraphViewer.shownRows(graph.getRowsCopy(), SortMode.AS_IS, true, search)));
			// MERGE_PARENTS_FIRST lists the merged-in side right after the merge, ahead of "on
			// master".
			assertEquals(List.of("Merge branch 'feature'", "feature work", "on master", "first"),
					subjects(CommitGraphViewer.shownRows(graph.getRowsCopy(), SortMode.MERGE_PARENTS_FIRST, false, search)));
		}
	}

	private static void commitAs(GitFixture repo, String author, String file, String message) throws Exception {
		Files.writeString(repo.dir.resolve(file), message + "\n");
		repo.git("add", file);
		// The -c option sets the name for this commit alone, so only "feature work" carries Bob.
		repo.git("-c", "user.name=" + author, "commit", "-q", "-m", message);
	}

	private static CommitId head(GitFixture repo) throws Exception {
		return CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
	}

	/**
	 * The list is sorted so that the assertions do not depend on the order the walk returns.
	 */
	private static List<String> files(List entries) {
		List<String> result = new ArrayList<>();
		for (Object entry : entries) {
			result.add(((FilteredCommitDetails) entry).getPath().getUnrootedPath() + " " + ((FilteredCommitDetails) entry).getStatusKind());
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Unlike files, the result keeps row order, since the order is what the tests check.
	 */
	private static List<String> subjects(List rows) {
		List<String> result = new ArrayList<>();
		for (Object row : rows) {
			result.add(((LogGraphCommit) row).getSubject());
		}
		return result;
	}
}
