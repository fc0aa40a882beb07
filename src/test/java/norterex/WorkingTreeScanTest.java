/*
 * Tests the working tree scan on GitFixture repositories, checking the entries' states against
 * what git status reports. scan builds a RepoRefresher over a fresh FileNode and runs one full
 * refresh from the root into an empty WorkingTreeModel. Its work queue runs each event as it
 * arrives, so the result is complete when refresh returns. settings builds fresh
 * ApplicationSettings under dir/home. The rename tests also run StatusWorkingTree.scan and its
 * rescan to check that the main window's change list pairs renames as git does.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.sc.application.AppDirectories;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's log scans the working tree as LogView3 scans it, with the states its Files view shows. */
class WorkingTreeScanTest {

	@TempDir
	Path dir;

	@Test
	void untrackedAddedAndMissingFilesAreScannedWithTheirStates() throws Exception {
		// The repository is nested in dir/repo so that dir/home, used by settings, stays outside
		// it.
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		Files.createDirectories(repo.dir.resolve("sub"));
		repo.commit("sub/gone.txt", "gone\n", "second");
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		Files.writeString(repo.dir.resolve("sub/added.txt"), "added\n");
		repo.git("add", "sub/added.txt");
		Files.writeString(repo.dir.resolve("sub/new.txt"), "new\n");
		Files.delete(repo.dir.resolve("sub/gone.txt"));

		final WorkingTreeModel model = scan(repo.dir);

		assertEquals("Modified", state(model, "a.txt"));
		assertEquals("Untracked", state(model, "sub/new.txt"));
		assertEquals("Missing", state(model, "sub/gone.txt"));
		// The staged addition is checked through its index status rather than its working state
		// label.
		assertEquals(IndexStatus.ADDED, model.findEntry(RepoPath.fromRelative("sub/added.txt")).getIndexStatus());
	}

	@Test
	void ignoredFilesAreScannedAsIgnoredAnIgnoredDirectoryAsOneEntry() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		Files.createDirectories(repo.dir.resolve("src"));
		// The *.tmp pattern in src matches both a file and a directory named out.tmp.
		repo.commit("src/.gitignore", "*.tmp\n", "ignore");
		Files.writeString(repo.dir.resolve("src/x.tmp"), "tmp\n");
		Files.createDirectories(repo.dir.resolve("src/out.tmp/deep"));
		Files.writeString(repo.dir.resolve("src/out.tmp/deep/f.txt"), "f\n");

		final WorkingTreeModel model = scan(repo.dir);

		assertEquals("Ignored", state(model, "src/x.tmp"));
		// The ignored directory is one entry, and nothing below it is scanned.
		assertEquals("Ignored", state(model, "src/out.tmp"));
		assertNull(model.findEntry(RepoPath.fromRelative("src/out.tmp/deep/f.txt")));
		// Ignored entries alone do not count as modifications.
		assertFalse(WorkingTreeModel.hasModifications(model), "ignored files are no changes");
	}

	@Test
	void aWorkTreeWithoutFilesScansToItsRootDirectory() throws Exception {
		// commits that track no file, and a new repository without commits
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.git("rm", "-q", "a.txt");
		repo.git("commit", "-q", "-m", "no files");
		Path fresh = dir.resolve("fresh");
		// A fresh repository with no commits at all.
		repo.git("init", "-q", fresh.toString());

		for (Path tree : List.of(repo.dir, fresh)) {
			final WorkingTreeModel model = scan(tree);
			// Neither tree yields entries, yet both still have the root in their directories.
			assertTrue(model.getEntries().isEmpty());
			assertTrue(model.getDirectories().containsKey(RepoPath.ROOT), tree::toString);
		}
	}

	@Test
	void aFileStagedAndChangedAgainShowsInBothTablesOfTheFilesView() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.commit("b.txt", "b\n", "second");
		Files.writeString(repo.dir.resolve("a.txt"), "staged\n");
		repo.git("add", "a.txt");
		Files.writeString(repo.dir.resolve("a.txt"), "changed again\n");
		Files.writeString(repo.dir.resolve("b.txt"), "staged\n");
		repo.git("add", "b.txt");
		// Confirms that git sees a.txt as staged and changed again, and b.txt as staged only.
		assertEquals("MM a.txt\nM  b.txt", repo.git("status", "--porcelain"));

		// the Files view splits the entries into its working tree and index tables by these rules
		final WorkingTreeModel model = scan(repo.dir);
		final WorkingTreeEntry both = model.findEntry(RepoPath.fromRelative("a.txt"));
		final WorkingTreeEntry staged = model.findEntry(RepoPath.fromRelative("b.txt"));
		assertTrue(LogFilesPlatform.isWtEntry(both) && LogFilesPlatform.isIndexEntry(both), "MM: in both tables");
		assertTrue(!LogFilesPlatform.isWtEntry(staged) && LogFilesPlatform.isIndexEntry(staged), "M : in the index table alone");
	}

	/** A staged change is scanned with the version HEAD has, not the index's; a staged change of the file mode alone is scanned as well. */
	@Test
	void aStagedChangeIsScannedWithTheVersionOfHeadAModeChangeAloneToo() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.commit("b.txt", "b\n", "second");
		// b.txt gets a staged content change. a.txt gets only the executable bit in the index,
		// with its content unchanged.
		Files.writeString(repo.dir.resolve("b.txt"), "staged\n");
		repo.git("add", "b.txt");
		repo.git("update-index", "--chmod=+x", "a.txt");

		final WorkingTreeModel model = scan(repo.dir);
		// The entry's head id is the blob git gives for HEAD:b.txt, not the blob of the staged
		// content.
		assertEquals(repo.git("rev-parse", "HEAD:b.txt"), model.findEntry(RepoPath.fromRelative("b.txt")).getHeadId().getHash());
		// A change of mode alone still produces an entry.
		assertNotNull(model.findEntry(RepoPath.fromRelative("a.txt")));
	}

	@Test
	void aStagedRenameIsScannedAsOneRenamedEntry() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.git("mv", "a.txt", "renamed-a.txt");
		assertEquals("R  a.txt -> renamed-a.txt", repo.git("status", "--porcelain"));

		// the Files view shows the target as renamed and hides its source unless asked for rename sources
		final WorkingTreeModel model = scan(repo.dir);
		final WorkingTreeEntry target = model.findEntry(RepoPath.fromRelative("renamed-a.txt"));
		assertEquals("Renamed", IndexStateColumn.getStatusLabel(target));
		// The similarity is 100% because the content is unchanged by the move.
		assertEquals("/a.txt -> /renamed-a.txt (100%)", String.valueOf(target.getRenameInfo()));
		assertTrue(model.findEntry(RepoPath.fromRelative("a.txt")).getRenameInfo().isRenameSource());
	}

	@Test
	void aStagedRenameWithAnEditedLineIsPairedAsGitPairsItTwoLessSimilarFilesAreNot() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		// Renaming c to d with one of ten lines edited gives git's R085. Renaming p to q with two
		// of three lines replaced falls below git's pairing, so git reports a deletion and an
		// addition.
		String lines = "line 1\nline 2\nline 3\nline 4\nline 5\nline 6\nline 7\nline 8\nline 9\nline 10\n";
		repo.commit("c.txt", lines, "lines");
		repo.commit("p.txt", "red\ngreen\nblue\n", "colours");
		repo.git("mv", "c.txt", "d.txt");
		Files.writeString(repo.dir.resolve("d.txt"), lines.replace("line 3", "line three"));
		repo.git("mv", "p.txt", "q.txt");
		Files.writeString(repo.dir.resolve("q.txt"), "cyan\nmagenta\nblue\n");
		repo.git("add", "d.txt", "q.txt");
		assertEquals("R085\tc.txt\td.txt\nD\tp.txt\nA\tq.txt", repo.git("diff", "--cached", "-M", "--name-status"));

		final WorkingTreeModel model = scan(repo.dir);
		assertEquals("/c.txt -> /d.txt (85%)", String.valueOf(model.findEntry(RepoPath.fromRelative("d.txt")).getRenameInfo()));
		assertTrue(model.findEntry(RepoPath.fromRelative("c.txt")).getRenameInfo().isRenameSource());
		// The unpaired pair carries no rename info on either side; q.txt is labelled Added.
		assertNull(model.findEntry(RepoPath.fromRelative("q.txt")).getRenameInfo());
		assertNull(model.findEntry(RepoPath.fromRelative("p.txt")).getRenameInfo());
		assertEquals("Added", IndexStateColumn.getStatusLabel(model.findEntry(RepoPath.fromRelative("q.txt"))));
		// the main window's list of the working tree's changes pairs them alike
		final StatusWorkingTree changes = StatusWorkingTree.scan(repo.dir, Collections.singleton(PathChange.ROOT),
				settings().getMainSettings().getPreferencesHost().getRepositoryOptions(), ProgressMonitor.NONE);
		assertEquals(RepoPath.fromRelative("c.txt"), changes.getRenamedFrom(RepoPath.fromRelative("d.txt")));
		// The keys are d.txt, p.txt and q.txt. The source c.txt has no key of its own and is
		// reached only through getRenamedFrom.
		assertEquals(List.of("d.txt", "p.txt", "q.txt"), changes.getEntries().keySet().stream().map(RepoPath::getUnrootedPath).sorted().toList());
	}

	/** A staged rename, then a change of another file scanned again: the rename keeps its source. */
	@Test
	void aRenamedEntryKeepsItsSourceWhenAnotherPathIsScannedAgain() throws Exception {
		GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
		repo.commit("b.txt", "b\n", "second");
		repo.git("mv", "a.txt", "renamed-a.txt");
		final StatusWorkingTree changes = StatusWorkingTree.scan(repo.dir, Collections.singleton(PathChange.ROOT),
				settings().getMainSettings().getPreferencesHost().getRepositoryOptions(), ProgressMonitor.NONE);
		assertEquals(RepoPath.fromRelative("a.txt"), changes.getRenamedFrom(RepoPath.fromRelative("renamed-a.txt")));

		// a change of another file scans that file again; the main window's list still shows the rename's source
		Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
		// Only b.txt is rescanned. The untouched rename must keep both its RENAMED state and its
		// source.
		final StatusWorkingTree rescanned = changes.rescan(Collections.singleton(new PathChange(RepoPath.fromRelative("b.txt"), ChangeKind.MODIFIED)), ProgressMonitor.NONE);
		assertEquals(StatusWorkingTree.State.MODIFIED, rescanned.getEntries().get(RepoPath.fromRelative("b.txt")));
		assertEquals(StatusWorkingTree.State.RENAMED, rescanned.getEntries().get(RepoPath.fromRelative("renamed-a.txt")));
		assertEquals(RepoPath.fromRelative("a.txt"), rescanned.getRenamedFrom(RepoPath.fromRelative("renamed-a.txt")));
	}

	/** The full scan LogView3 runs for the work tree, through RepoRefresher. */
	private WorkingTreeModel scan(Path tree) throws Exception {
		final ApplicationSettings settings = settings();
		// The environment's config comes from a client environment created for the tree.
		final ClientEnvironmentConfig environment = ((RepositoryClientEnvironment) GitFixture.environments().createClientEnvironment(new ClientConfig(tree))).getConfig();
		final WorkingTreeLocation info = WorkingTreeLocation.of(new ClientConfig(tree));
		// The repository is opened from the environment's pool and deregistered in finally, even
		// if the refresh throws.
		final LocalGitRepository repository = environment.getPool().open(tree);
		try {
			final FileNode node = FileNode.create(tree, repository, repository.getIndexState(), new EnvironmentAdapter(environment), environment.getGitExecutable().getPath());
			final RepoRefresher refresher = new RepoRefresher(info, new TreeDetails(settings.getPreferences(), true), new ModelLockManager(), () -> null,
					settings.getMainSettings().getPreferencesHost().getRepositoryOptions(), () -> environment, new RefreshWorkQueue() {
						@Override
						public void notifyChanged(Object event) {
							((Runnable) event).run();
						}

						@Override
						public void flush() {
						}
					});
			// Refreshes from the root into an empty model and ignores the per-scan counts
			// callback.
			return refresher.refresh(node, repository, Collections.singleton(PathChange.ROOT), WorkingTreeModel.create(info, null), (scanned, counts) -> {}, ProgressMonitor.NONE);
		} finally {
			repository.deregister();
		}
	}

	/** Fresh settings, as a first start makes them. */
	private ApplicationSettings settings() throws Exception {
		final AppDirectories app = AppDirectories.create("NorteRex", dir.resolve("home"));
		// The settings directory exists before ApplicationSettings is built on it.
		Files.createDirectories(app.getSettingsDir());
		return new ApplicationSettings(new HashSet<>(), app, null);
	}

	private static String state(WorkingTreeModel model, String path) {
		// Returns the working state label of the path's entry, such as "Modified", "Untracked",
		// "Missing" or "Ignored" in these tests.
		return WorkingTreeStateColumn.describeWorkingState(model.findEntry(RepoPath.fromRelative(path)));
	}
}
