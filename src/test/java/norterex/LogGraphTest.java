/*
 * Builds commit graphs with LogGraphWalk.build on small repositories made by GitFixture and checks
 * the rows it returns: their order, parent counts, the paths a file's log records, and the subtree
 * path each commit's branch status holds. The addSubtree helper builds the merged-under-a-prefix
 * history that two tests share; one checks the marks, and the other feeds a built commit into the
 * subtree actions through a hand-made selection. The last test instead drives the main window's
 * graph, dropping one row on another and catching the drop's pop-up menu with a display filter.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log graph: commits newest first with their parents, a file's log holding only the commits that changed it and following its rename, a subtree's commits and branch, and a commit dropped on another in the main window's graph. */
class LogGraphTest {

	@TempDir
	Path dir;

	@Test
	void buildsTheGraphOfAMergedBranch() throws Exception {
		// topic branches off the fixture's first commit and master gains its own commit before the
		// merge, so the merge has two parents and the graph holds four commits.
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "topic");
		repo.commit("b.txt", "b\n", "on topic");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "on master");
		repo.git("merge", "-q", "--no-edit", "topic");
		CommitId head = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			RefDatabase refs = RefDatabase.load(handle.getGitRepo(), false);
			// The graph is walked from HEAD alone over the whole tree; RepoPath.ROOT is the path
			// the builds for a single file replace.
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, Collections.singleton(head), false, refs, head, null, null, false, ProgressMonitor.NONE);
			List<String> subjects = new ArrayList<>();
			for (LogCommit commit : graph.getNodes()) {
				subjects.add(commit.getSubject() + ":" + commit.getParents().size());
			}
			assertEquals(head, graph.getNodes().get(0).getCommitId());
			// Newest first: "on master" was committed after "on topic", so it sits above it, and
			// the counts run 2 for the merge, 1 for each side and 0 for the root.
			assertEquals(List.of("Merge branch 'topic':2", "on master:1", "on topic:1", "first:0"), subjects);
			// Although the merge brings b.txt into master, only "on topic" stays in b.txt's log,
			// so the merge is not counted as a change to the file.
			FileRevision fileLog = LogGraphWalk.build(repo.repository, handle, RepoPath.fromRelative("b.txt"), Collections.singleton(head), false, refs, head, null, null, false, ProgressMonitor.NONE);
			List<String> fileSubjects = new ArrayList<>();
			for (LogCommit commit : fileLog.getNodes()) {
				fileSubjects.add(commit.getSubject());
			}
			assertEquals(List.of("on topic"), fileSubjects);
		}
	}

	/** The log of a renamed file goes on below the rename at the file's old path, as git log --follow does. */
	@Test
	void theLogOfARenamedFileFollowsItsRename() throws Exception {
		// The fixture's first commit already holds a.txt, so the file's history runs through four
		// commits: the add, a change, the rename and a change under the new name.
		GitFixture repo = new GitFixture(dir);
		repo.commit("a.txt", "a\nb\n", "change a");
		repo.git("mv", "a.txt", "b.txt");
		repo.git("commit", "-q", "-m", "rename a to b");
		repo.commit("b.txt", "a\nb\nc\n", "change b");
		CommitId head = CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			// This is the one build here passing true before the progress monitor, and the one
			// whose rows go on past the rename.
			FileRevision fileLog = LogGraphWalk.build(repo.repository, handle, RepoPath.fromRelative("b.txt"), Collections.singleton(head), false,
					RefDatabase.load(handle.getGitRepo(), false), head, null, null, true, ProgressMonitor.NONE);
			List<String> rows = new ArrayList<>();
			for (LogCommit commit : fileLog.getNodes()) {
				rows.add(commit.getSubject() + ":" + LogGraphCommit.getPaths(commit).get(0) + ":" + commit.getParents().size());
			}
			// Paths carry a leading slash; the rename row shows old and new path joined by " -> ",
			// and the rows below it report the old path /a.txt.
			assertEquals(List.of("change b:/b.txt:1", "rename a to b:/a.txt -> /b.txt:1", "change a:/a.txt:1", "first:/a.txt:0"), rows);
		}
	}

	/** A subtree added as git subtree adds it: the other history merged under a prefix, the merge's message naming it. */
	private static List<CommitId> addSubtree(GitFixture repo) throws Exception {
		// The orphan branch shares no history with master, and removing every file from it leaves
		// its commits holding only l.txt.
		repo.git("checkout", "-q", "--orphan", "lib");
		repo.git("rm", "-q", "-rf", ".");
		repo.commit("l.txt", "l\n", "lib 1");
		// The split point is "lib 1", so "lib 2" stays on lib unmerged, which the subtree test
		// expects to be marked as well.
		String split = repo.git("rev-parse", "HEAD");
		repo.commit("l.txt", "l2\n", "lib 2");
		repo.git("checkout", "-q", "master");
		String mainline = repo.git("rev-parse", "HEAD");
		// "-s ours --no-commit" records the merge while keeping master's tree; read-tree then
		// places the split's tree under libdir/ and updates the working tree before the commit.
		repo.git("merge", "-q", "-s", "ours", "--no-commit", "--allow-unrelated-histories", split);
		repo.git("read-tree", "--prefix=libdir/", "-u", split);
		repo.git("commit", "-q", "-m", "Add 'libdir/'\n\ngit-subtree-dir: libdir\ngit-subtree-mainline: " + mainline + "\ngit-subtree-split: " + split);
		// Master's head comes first: callers pass roots.get(0) in the place where the other builds
		// pass HEAD.
		List<CommitId> roots = new ArrayList<>();
		for (String ref : new String[]{"master", "lib"}) {
			roots.add(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", ref))));
		}
		return roots;
	}

	@Test
	void marksTheCommitsOfASubtree() throws Exception {
		GitFixture repo = new GitFixture(dir);
		List<CommitId> roots = addSubtree(repo);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			RefDatabase refs = RefDatabase.load(handle.getGitRepo(), false);
			// Both heads are walked, so "lib 2", reachable only from lib, appears in the graph.
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, roots, true, refs, roots.get(0), null, null, false, ProgressMonitor.NONE);
			List<String> statuses = new ArrayList<>();
			for (LogCommit commit : graph.getNodes()) {
				statuses.add(commit.getSubject() + ":" + commit.getBranchStatus().getSubtreePath(true));
			}
			// the subtree's commits, also one not merged yet, belong to libdir; the main history to none
			assertTrue(statuses.contains("lib 2:/libdir"), statuses::toString);
			assertTrue(statuses.contains("lib 1:/libdir"), statuses::toString);
			assertTrue(statuses.contains("first:null"), statuses::toString);
		}
	}

	@Test
	void theSubtreeActionsTakeTheSubtreeBranchSelectedInTheLog() throws Exception {
		GitFixture repo = new GitFixture(dir);
		List<CommitId> roots = addSubtree(repo);
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			RefDatabase refs = RefDatabase.load(handle.getGitRepo(), false);
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, roots, true, refs, roots.get(0), null, null, false, ProgressMonitor.NONE);
			// "lib 2" is the head of branch lib, so the branch node built from it points at
			// refs/heads/lib's commit.
			LogCommit lib = graph.getNodes().stream().filter(c -> c.getSubject().equals("lib 2")).findFirst().orElseThrow();
			// The node takes the commit's own branch status, which carries the /libdir subtree
			// path the previous test checks.
			GitBranchNode branch = new GitBranchNode(new ObjectRefPair(lib.getCommitId(), GitRef.of("refs/heads/lib")), lib.getInfo(), null, null, null, false, false, false,
					lib.getBranchStatus(), null);
			// the log's root repository with the branch selected in its branches view, as the log's action target gives them
			FileNode root = FileNode.create(dir, handle, handle.getIndexState(), environment.getConnection(), null);
			List<GitBranchNode> none = Collections.emptyList();
			// The selection hands each action a fixed root, a tree rooted at RepoPath.ROOT, and a
			// branch state whose only selected branch is lib.
			BranchStatusHolder selection = new BranchStatusHolder() {
				@Override
				public FileNode getFileNode() {
					return root;
				}

				@Override
				public DataSource getTree() {
					return new DataSourceImpl(root, RepoPath.ROOT);
				}

				@Override
				public BranchSelection getBranchInfo(boolean remote) {
					return new BranchSelectionState(root, List.of(branch), null, null, none, none, none, none, none, none,
							false, false, false, false, false, false, false, false, remote);
				}
			};
			assertTrue(new SubtreeMergeAction(null).isEnabled(selection), "Merge");
			assertTrue(new BranchCompareAction(null).isEnabled(selection), "Split");
			assertTrue(new SubtreeResetAction(null).isEnabled(selection), "Reset");
		}
	}

	/** C2 dragged onto C4 in the main window's graph: the drop's menu offers Move and Squash Commit, which squashes C2 into C4. */
	@Test
	void aCommitDroppedOnAnotherInTheGraphIsSquashedIntoIt() throws Exception {
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		// the drop's pop-up, once shown
		AtomicReference<MenuItem> squash = new AtomicReference<>();
		Listener menus = event -> {
			if (event.widget instanceof Menu) {
				Arrays.stream(((Menu) event.widget).getItems()).filter(item -> item.getText().equals("Move and Squash Commit")).findFirst().ifPresent(squash::set);
			}
		};
		display.addFilter(SWT.Show, menus);
		try {
			GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
			// Four commits on top of the fixture's first one give the graph the five rows waited
			// for below.
			for (int i = 1; i <= 4; i++) {
				repo.commit("f" + i + ".txt", i + "\n", "C" + i);
			}
			long end = System.currentTimeMillis() + 60_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			GraphController graph = window.getShownLog().nodeCacheManager.getController();
			MainWindowTest.dispatchUntil(display, () -> graph.getItems().size() == 5, end);
			LogGraphCommit c2 = ((List<LogGraphCommit>) graph.getItems()).stream().filter(row -> "C2".equals(row.getSubject())).findFirst().orElseThrow();
			LogGraphCommit c4 = ((List<LogGraphCommit>) graph.getItems()).stream().filter(row -> "C4".equals(row.getSubject())).findFirst().orElseThrow();
			// dropped on the upper half of C4's row (rows of 22 pixels from the top)
			graph.canvas.drop(List.of(c2), graph.canvas.getControl().toDisplay(10, graph.getItems().indexOf(c4) * 22 + 5));
			MainWindowTest.dispatchUntil(display, () -> squash.get() != null, end);
			assertNotNull(squash.get(), "the drop's menu with Move and Squash Commit");
			// The pop-up is hidden before its item is chosen, as choosing an item hides it.
			squash.get().getParent().setVisible(false);
			squash.get().notifyListeners(SWT.Selection, new Event());
			// Four rows remain once C2 is gone from the graph.
			MainWindowTest.dispatchUntil(display, () -> graph.getItems().size() == 4, end);
			// HEAD is the rewritten C4, whose file list now holds C2's f2.txt beside f4.txt.
			assertEquals("f2.txt\nf4.txt", repo.git("show", "--name-only", "--format=", "HEAD"), "C2 squashed into C4");
			// Below HEAD, C2 no longer appears: C3 comes straight after, then C1 and the root.
			assertEquals("C3\nC1\nfirst", repo.git("log", "--format=%s", "HEAD~1"));
			window.getShell().dispose();
		} finally {
			display.removeFilter(SWT.Show, menus);
			System.setProperty("user.home", userHome);
		}
	}
}
