package norterex;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.NorteRexHost;

/** The branches of a Mercurial repository as the Hg window reads them: a session of the application's repository pool, then the refs of the working directory. */
class MercurialTest {

	/** Kept after the test: the project window's background reads may still run in it. */
	@TempDir(cleanup = CleanupMode.NEVER)
	Path dir;

	@TempDir
	Path home;

	@TempDir
	Path remote;

	/** A second repository the project window opens beside dir's, when a test sets it. */
	private Path beside;

	/** Set by a test: the repositories come to the window at once, as a start that reopens them hands them over. */
	private boolean reopened;

	/** The host of the project window the test opened. */
	private NorteRexHost host;

	/** The blame window of a file (as the start's --blame opens it): its details pane shows the commit of the line the caret is on, and follows it to a line of another commit. */
	@Test
	void blameWindowShowsTheSelectedLinesCommit() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "one\n");
		hg("commit", "-q", "-A", "-u", "Ann <ann@example.com>", "-m", "first line");
		Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
		hg("commit", "-q", "-u", "Bob <bob@example.com>", "-m", "second line");
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			final Display display = MainWindowTest.display();
			host = MainWindowTest.host(display);
			// as the start does, once per run: the blame reads the revisions through the temp file system
			if (TempDirectory.getTempDir() == null) {
				TempDirectory.initialize(LoggerFactory.getLogger("norterex.test"));
			}
			final DataSource file = DataSourceImpl.create(dir, RepoPath.fromRelative("a.txt"));
			final BlameView view = BlameOperation.blame(file, null, host.getHgContext(), ProgressDisplay.NONE, ProgressMonitor.NONE, () -> null,
					host.getHgContext().getHistoryContext(file.getRepository()));
			view.setLoaded(true);
			try {
				final List<StyledText> texts = MainWindowTest.widgets(view.getShell(), StyledText.class);
				assertTrue(texts.get(1).getText().contains("Author: Ann <ann@example.com>"), texts.get(1).getText());
				// the column beside the text paints each line's revision, author and date, as "hg annotate" gives them
				final Image painted = new Image(display, 600, 60), expected = new Image(display, 600, 60);
				final Event paint = new Event();
				paint.gc = new GC(painted);
				paint.width = 600;
				paint.height = 60;
				view.getAnnotationControl().notifyListeners(SWT.Paint, paint);
				final GC gc = new GC(expected);
				final String[] lines = hg("annotate", "-T", "{lines % '{node}\t{person(user)}\t{date|hgdate}\n'}", "a.txt").split("\n");
				for (int i = 0; i < lines.length; i++) {
					final String[] line = lines[i].split("\t");
					gc.drawString(CommitIdFormat.shorten(line[0]) + "  " + line[1] + "  " + LineDetails.DATE_FORMAT.format(new Date(Long.parseLong(line[2].split(" ")[0]) * 1000)),
							4, texts.get(0).getLinePixel(i), true);
				}
				assertArrayEquals(expected.getImageData().data, painted.getImageData().data);
				view.selectLine(1);
				assertTrue(texts.get(1).getText().startsWith("Commit: " + hg("log", "-r", "1", "-T", "{node}")), texts.get(1).getText());
				assertTrue(texts.get(1).getText().contains("Author: Bob <bob@example.com>"), texts.get(1).getText());
				assertTrue(texts.get(1).getText().endsWith("second line"), texts.get(1).getText());
			} finally {
				view.getShell().dispose();
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void readsNamedBranchesAndBookmarks() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("bookmark", "-r", "0", "work");
		hg("branch", "-q", "feature");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "second");

		// as HgApplicationContext joins them, with the "hg" on the PATH
		final HgCommandRunner runner = new HgCommandRunner(new RepositoryPool(new HgProcessConnector(() -> null, Runnable::run)), null, () -> null);
		final DirState state;
		try (RepositorySession session = new RepositorySession(new FilePath(dir), runner, 0)) {
			state = session.getRepository().getDirState();
		}

		assertEquals(new BookmarkRequest("feature"), state.getHeadBranch());
		final List<HgNamedBranch> branches = state.getNamedBranches();
		assertEquals(2, branches.size());
		assertEquals(new BookmarkRequest("feature"), branches.get(0).getName());
		assertEquals(hg("log", "-r", "1", "-T", "{node}"), ((BranchHead) branches.get(0).getHeads().get(0)).getCommitId().getValue());
		assertEquals(Boolean.FALSE, branches.get(0).getInactiveState());
		// its head went on on another branch, as "hg branches" marks it inactive
		assertEquals(new BookmarkRequest("default"), branches.get(1).getName());
		assertEquals(Boolean.TRUE, branches.get(1).getInactiveState());
		final List<BookmarkEntry> bookmarks = state.getBookmarks();
		assertEquals(1, bookmarks.size());
		assertEquals(new BookmarkRequest("work"), bookmarks.get(0).getName());
		assertEquals(hg("log", "-r", "0", "-T", "{node}"), bookmarks.get(0).getCommit().getValue());
		assertNull(state.getActiveBookmark());
		assertTrue(state.getTags().isEmpty());
	}

	@Test
	void addsBookmarkWhoseNameTheBranchesLeaveFree() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("branch", "-q", "feature");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "second");
		final RepositoryProvider sessions = sessions();

		// the name check the Add Branch dialog gets, over the repository's named branches
		final List<BranchNameValidator> validators = new ArrayList<>();
		new AbstractTagOperationFactory(new FilePath(dir)) {
			@Override
			protected void execute(BranchNameValidator branchValidator, TagNameChecker tagChecker, List tagNames, List branchNames) {
				validators.add(branchValidator);
			}
		}.createOperation(sessions, ProgressDisplay.NONE, ProgressMonitor.NONE, null).runInEdt(null);
		assertThrows(ValidationException.class, () -> validators.get(0).validateName(new BookmarkRequest("feature")));
		validators.get(0).validateName(new BookmarkRequest("work"));

		new AddBranchOrBookmarkTask(new FilePath(dir), new BookmarkRequest("work"), true)
				.execute(sessions, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals("work " + hg("log", "-r", "1", "-T", "{node}"), hg("bookmarks", "-T", "{bookmark} {node}\n"));
		assertEquals("feature", hg("branch"));
	}

	/** Branch > Delete of a bookmark, then of the active one: neither moves the working directory (here on a commit below the branch's head). */
	@Test
	void deletingBookmarksLeavesTheWorkingDirectoryWhereItWas() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "b\n");
		hg("commit", "-q", "-u", "Tester", "-m", "second");
		hg("update", "-q", "0");
		hg("bookmark", "bm-z");
		hg("bookmark", "-r", "1", "other");
		hg("bookmark", "-r", "1", "inactive");
		Files.writeString(dir.resolve("a.txt"), "local\n");
		final RepositoryProvider sessions = sessions();

		deleteBookmark("other", sessions);
		assertEquals("0 bm-z", hg("log", "-r", ".", "-T", "{rev} {activebookmark}"));
		// the active bookmark is gone once deleted: the update keeps to the commit it stood at, and the local change
		deleteBookmark("bm-z", sessions);
		assertEquals("0", hg("log", "-r", ".", "-T", "{rev} {activebookmark}"));
		// with no active bookmark, not to the branch's head either
		deleteBookmark("inactive", sessions);
		assertEquals("0", hg("log", "-r", ".", "-T", "{rev} {activebookmark}"));
		assertEquals("", hg("bookmarks", "-T", "{bookmark}"));
		assertEquals("local\n", Files.readString(dir.resolve("a.txt")));
	}

	/** As the Delete confirmation's handler runs it, not deleting from remotes. */
	private void deleteBookmark(String name, RepositoryProvider sessions) throws Exception {
		final DeleteBookmarkDialog confirmation = new DeleteBookmarkDialog(null, null, null, null, null, new BookmarkRequest(name), new ClientConfig(dir));
		new DeleteBookmarkOperation(new DeleteBookmarkHandler(confirmation, null, Collections.emptyList()), new ClientConfig(dir), false)
				.execute(sessions, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
	}

	/** The Branches tree of the project window names each bookmark and branch, a branch's heads and inactivity after its name. */
	@Test
	void branchesTreeShowsTheNames() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("branch", "-q", "two");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "head 1");
		hg("update", "-q", "0");
		hg("branch", "-q", "-f", "two");
		Files.writeString(dir.resolve("c.txt"), "c\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "head 2");
		// one head of "two" merged into default: the branch is partially inactive
		hg("update", "-q", "default");
		hg("merge", "-q", "1");
		hg("commit", "-q", "-u", "Tester", "-m", "merge");
		hg("bookmark", "bm-z");

		projectWindow(window -> {
			final TreeItem[] refs = tree(window, 1).getItems();
			assertEquals("bm-z", refs[0].getItem(0).getText().split(" ")[0]);
			assertEquals(Arrays.asList("default", "two (2 heads)"), Arrays.asList(refs[1].getItem(0).getText(), refs[1].getItem(1).getText()));
		});
	}

	/** A right click on a row of the Branches tree offers the branch actions by their labels, each for that row: Delete removes the bookmark, Switch... updates to stable. */
	@Test
	void branchesTreeMenuActsOnTheClickedRow() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("branch", "-q", "stable");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "second");
		hg("update", "-q", "default");
		hg("bookmark", "-r", "0", "bm-one");

		projectWindow(window -> {
			final Tree branches = tree(window, 1);
			final Function<String, Menu> rightClick = name -> {
				branches.setSelection(Stream.of(branches.getItems()).flatMap(group -> Stream.of(group.getItems()))
						.filter(row -> row.getText().startsWith(name)).findFirst().get());
				branches.notifyListeners(SWT.FocusIn, new Event());
				branches.notifyListeners(SWT.Selection, new Event());
				return branches.getMenu();
			};
			final Menu menu = rightClick.apply("bm-one");
			menu.notifyListeners(SWT.Show, new Event());
			assertEquals(List.of("Switch...", "Merge...", "Add Branch", "Add Tag", "Close", "Delete"), Stream.of(menu.getItems())
					.filter(item -> (item.getStyle() & SWT.SEPARATOR) == 0).map(MenuItem::getText).collect(Collectors.toList()));
			answer(window, "Delete", shell -> "", "Delete");
			menuItem(menu, "Delete").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("bookmarks", "-T", "{bookmark}").isEmpty() && branches.getItemCount() == 1);

			answer(window, "Switch", shell -> "", "Switch");
			menuItem(rightClick.apply("stable"), "Switch").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("branch").equals("stable"));
		});
	}

	/** Local > Commit... of the project window is enabled as soon as a changed file is selected in the Files table. */
	@Test
	void commitFollowsTheSelectedFile() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "b\n");

		projectWindow(window -> {
			final MenuItem commit = menuItem(window.getMenuBar(), "Local", "Commit...");
			assertFalse(commit.isEnabled());
			final Table files = (Table) find(window, Table.class, 0);
			files.select(0);
			files.notifyListeners(SWT.Selection, new Event());
			assertTrue(menuItem(window.getMenuBar(), "Local", "Commit...").isEnabled());
		});
	}

	/** Local > Discard... asks for the selected one of two changed files and reverts only it; with no file selected it asks for what is left. */
	@Test
	void discardAsksForTheSelectedFiles() throws Exception {
		assumeHg();
		twoChangedFiles();

		projectWindow(window -> {
			final Table files = (Table) find(window, Table.class, 0);
			selectFile(files, "notes.txt");
			final List<String> offered = answer(window, "Discard", MercurialTest::rows, "Discard");
			menuItem(window.getMenuBar(), "Local", "Discard...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("status").equals("R app.txt") && files.getItemCount() == 1);
			assertEquals(List.of("notes.txt"), offered);

			files.deselectAll();
			files.notifyListeners(SWT.Selection, new Event());
			until(window, () -> menuItem(window.getMenuBar(), "Local", "Discard...").isEnabled());
			final List<String> left = answer(window, "Discard", MercurialTest::rows, "Discard");
			menuItem(window.getMenuBar(), "Local", "Discard...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("status").isEmpty());
			assertEquals(List.of("app.txt"), left);
		});
	}

	/** Local > Commit... with one of two changed files selected offers and commits only that file. */
	@Test
	void commitsTheSelectedFileOnly() throws Exception {
		assumeHg();
		twoChangedFiles();

		projectWindow(window -> {
			selectFile((Table) find(window, Table.class, 0), "notes.txt");
			final List<String> offered = answer(window, "Commit local changes", shell -> {
				((StyledText) find(shell, StyledText.class, 0)).setText("notes only");
				return rows(shell);
			}, "Commit");
			menuItem(window.getMenuBar(), "Local", "Commit...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("status").equals("R app.txt"));
			assertEquals(List.of("notes.txt"), offered);
			assertEquals("notes only: notes.txt", hg("log", "-r", ".", "-T", "{desc}: {files}"));
		});
	}

	/** A merge of a branch that changes no file: Local > Commit... is enabled with the Files table empty and commits the merge with its two parents. */
	@Test
	void commitsAMergeWithoutFileChanges() throws Exception {
		assumeHg();
		mergeOfBranchB();

		projectWindow(window -> {
			commitTheMerge(window);
			until(window, () -> hg("log", "-l", "1", "-T", "{desc} {p1rev} {p2rev}").equals("merge b 0 1"));
		});
	}

	/** File > Log of the selected file lists the changesets that change it, as hg log FILE; closing that log window leaves the Files table as it was. */
	@Test
	void fileLogListsTheChangesetsOfTheFile() throws Exception {
		assumeHg();
		twoChangedFiles();
		hg("commit", "-q", "-u", "Tester", "-m", "second");
		Files.writeString(dir.resolve("other.txt"), "o\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "other");
		Files.writeString(dir.resolve("notes.txt"), "n3\n");

		projectWindow(window -> {
			selectFile((Table) find(window, Table.class, 0), "notes.txt");
			menuItem(window.getMenuBar(), "File", "Log").notifyListeners(SWT.Selection, new Event());
			final Shell[] log = new Shell[1];
			until(window, () -> {
				log[0] = Stream.of(window.getDisplay().getShells()).filter(shell -> shell.getText().endsWith("Log for notes.txt")).findFirst().orElse(null);
				return log[0] != null && tree(log[0], 1).getItemCount() > 0;
			});
			assertEquals(hg("log", "notes.txt", "-T", "{desc}\n"), Stream.of(tree(log[0], 1).getItems()).map(TreeItem::getText).collect(Collectors.joining("\n")));
			log[0].close();
			assertEquals(List.of("notes.txt"), Stream.of(((Table) find(window, Table.class, 0)).getItems()).map(item -> item.getText(0)).collect(Collectors.toList()));
		});
	}

	/** Remote > Push with no active bookmark pushes the current branch; with one, its default choice pushes the bookmark. */
	@Test
	void pushesTheActiveBookmarkOnly() throws Exception {
		assumeHg();
		twoChangedFiles();
		hg("init", remote.toString());
		Files.writeString(dir.resolve(".hg/hgrc"), "[paths]\ndefault = " + remote + "\n");

		projectWindow(window -> {
			final List<String> choice = answer(window, "Push", MercurialTest::currentChoice, "Push");
			menuItem(window.getMenuBar(), "Remote", "Push").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("log", "-R", remote.toString(), "-T", "{rev}").equals("0"));
			assertEquals(List.of("Current branch 'default'"), choice);

			hg("bookmark", "feature");
			menuItem(window.getMenuBar(), "View", "Refresh").notifyListeners(SWT.Selection, new Event());
			until(window, () -> tree(window, 1).getItem(0).getText().startsWith("Bookmarks"));
			final List<String> bookmark = answer(window, "Push", MercurialTest::currentChoice, "Push");
			menuItem(window.getMenuBar(), "Remote", "Push").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("bookmarks", "-R", remote.toString(), "-T", "{bookmark}").equals("feature"));
			assertEquals(List.of("Current bookmark 'feature'"), bookmark);
		});
	}

	/** Repositories > Open Repository of the menu bar, through the window's own registry, opens the repository selected in its list in this window. */
	@Test
	void menuBarOpensTheSelectedRepository() throws Exception {
		assumeHg();
		twoChangedFiles();

		projectWindow(window -> {
			final MenuItem open = menuItem(window.getMenuBar(), "Repositories", "Open Repository");
			assertTrue(open.isEnabled());
			open.notifyListeners(SWT.Selection, new Event());
			until(window, () -> tree(window, 0).getSelectionCount() == 1);
			assertEquals(dir.getFileName().toString(), tree(window, 0).getSelection()[0].getText());
			assertEquals(2, ((Table) find(window, Table.class, 0)).getItemCount());
			assertEquals(1, Stream.of(window.getDisplay().getShells()).filter(Shell::isVisible).count());
		});
	}

	/** Repositories > Rename shows the new name in the window's list; Open of one of its two repositories keeps the other open beside it. */
	@Test
	void listShowsTheRenamedAndKeepsTheOpenRepositories() throws Exception {
		assumeHg();
		twoChangedFilesAndARepositoryBeside();

		projectWindow(window -> {
			final Tree list = tree(window, 0);
			answer(window, "Rename", shell -> {
				((Text) find(shell, Text.class, 0)).setText("renamed");
				return "";
			}, "OK");
			menuItem(window.getMenuBar(), "Repositories", "Rename").notifyListeners(SWT.Selection, new Event());
			until(window, () -> Stream.of(list.getItems()).anyMatch(item -> item.getText().equals("renamed")));

			menuItem(window.getMenuBar(), "Repositories", "Open Repository").notifyListeners(SWT.Selection, new Event());
			assertEquals(2, list.getItemCount());
			assertEquals("renamed", list.getSelection()[0].getText());
		});
	}

	/** A window closed while its commit still runs hg (a commit hook) cancels the command quietly: no error opens after it. */
	@Test
	void closingTheWindowDuringACommitReportsNoError() throws Exception {
		assumeHg();
		mergeOfBranchB();
		Files.writeString(dir.resolve(".hg/hgrc"), "[hooks]\ncommit = sleep 10\n");

		projectWindow(window -> {
			final Display display = window.getDisplay();
			commitTheMerge(window);
			until(window, () -> hg("log", "-l", "1", "-T", "{desc}").equals("merge b"));
			window.dispose();
			// a dialog opens with an event loop of its own: a timer notes and closes it
			final List<String> opened = new ArrayList<>();
			final Runnable[] closer = new Runnable[1];
			closer[0] = () -> {
				Stream.of(display.getShells()).filter(Shell::isVisible).forEach(shell -> { opened.add(shell.getText()); shell.close(); });
				display.timerExec(200, closer[0]);
			};
			display.timerExec(200, closer[0]);
			MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 3_000);
			display.timerExec(-1, closer[0]);
			assertEquals(List.of(), opened);
		});
	}

	/** Closing the window with the focus in its Repositories tree, one of its two repositories selected, keeps both to reopen. */
	@Test
	void closingTheWindowKeepsItsRepositoriesToReopen() throws Exception {
		assumeHg();
		twoChangedFilesAndARepositoryBeside();

		projectWindow(window -> {
			tree(window, 0).notifyListeners(SWT.FocusIn, new Event());
			window.close();
			assertTrue(window.isDisposed());
			assertEquals(Set.of(dir, beside), host.getHgService().takeOpenRepositories().stream().map(StoredRepository::getPath).collect(Collectors.toSet()));
		});
	}

	/** Two repositories reopened at a start: the Files view lists the changes of the one row the list shows selected, and Commit works there. */
	@Test
	void reopenedRepositoriesShowTheFilesOfTheSelectedRow() throws Exception {
		assumeHg();
		twoChangedFilesAndARepositoryBeside();
		Files.writeString(beside.resolve("other.txt"), "o\n");
		reopened = true;

		projectWindow(window -> {
			final Tree list = tree(window, 0);
			assertEquals(List.of(dir.getFileName().toString()), Stream.of(list.getSelection()).map(TreeItem::getText).collect(Collectors.toList()));
			final Table files = (Table) find(window, Table.class, 0);
			assertEquals(Set.of("notes.txt", "app.txt"), Stream.of(files.getItems()).map(item -> item.getText(0)).collect(Collectors.toSet()));
			selectFile(files, "notes.txt");
			assertTrue(menuItem(window.getMenuBar(), "Local", "Commit...").isEnabled());
		});
	}

	/**
	 * A start that reopens repositories whose folders are gone beside one that is there, in the Git
	 * and in the Mercurial project window: the window asks about the missing ones, and Remove takes
	 * them out of the repository list, the other staying open and listed.
	 */
	@Test
	void removingTheMissingRepositoriesTheStartReopensKeepsTheOthers() throws Exception {
		assumeHg();
		hg("init");
		final Path gitRoot = new GitFixture(Files.createDirectories(dir.resolveSibling(dir.getFileName() + "-git"))).dir;
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			host = MainWindowTest.host(display);
			for (boolean git : new boolean[] { true, false }) {
				final RepositoryGrouping list = git ? host.getAppContext().getStatusModel() : host.getHgService();
				final StoredRepository kept = RemoteStateUpdater.createForPath(git ? gitRoot : dir, list, FileFilters.DEFAULT, git, null);
				final Set<StoredRepository> missing = new HashSet<>();
				missing.add(RemoteStateUpdater.createForPath(remote.resolve("gone"), list, FileFilters.DEFAULT, git, null));
				if (git) {
					missing.add(RemoteStateUpdater.createForPath(remote.resolve("lost"), list, FileFilters.DEFAULT, git, null));
				}
				final EmptyWindow window = new EmptyWindow(host, git);
				window.open();
				try {
					final List<String> asked = answer(window.getShell(), "Repository Opening",
							dialog -> collect(dialog, Label.class, new ArrayList<>()).stream().map(label -> ((Label) label).getText()).collect(Collectors.joining(" ")), "Remove");
					final Set<StoredRepository> reopened = new HashSet<>(missing);
					reopened.add(kept);
					window.addRepositories(reopened, true, false);
					until(window.getShell(), () -> Collections.disjoint(list.getRepositories(), missing) && (!git || ((RepositoryTab) window.getView()).isIdle()));
					assertEquals(1, asked.size());
					assertTrue(asked.get(0).contains(git ? "remove 2 missing repositories" : "remove the missing repository 'gone'"), asked.get(0));
					assertEquals(Set.of(kept), window.getRepositories());
					assertTrue(list.getRepositories().contains(kept));
				} finally {
					window.getShell().dispose();
				}
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Repository > Exit of the window keeps its repository to reopen, marked for the next start. */
	@Test
	void exitKeepsTheRepositoryToReopen() throws Exception {
		assumeHg();
		twoChangedFiles();

		projectWindow(window -> {
			menuItem(window.getMenuBar(), "Repository", "Exit").notifyListeners(SWT.Selection, new Event());
			assertTrue(window.isDisposed());
			final StoredRepository repository = host.getHgService().findRepository(dir);
			assertTrue(repository.getSettings().getBoolean("open", false));
			assertEquals(Set.of(repository), host.getHgService().takeOpenRepositories());
		});
	}

	/** The View toggles of the project window show and hide the untracked, unchanged, ignored and subdirectory files of the Files table, also after View > Refresh. */
	@Test
	void viewTogglesShowAndHideTheFiles() throws Exception {
		assumeHg();
		hg("init");
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve(".hgignore"), "syntax: glob\n*.log\n");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("sub/deep.txt"), "d\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("sub/deep.txt"), "e\n");
		Files.writeString(dir.resolve("u.txt"), "u\n");
		Files.writeString(dir.resolve("x.log"), "x\n");

		projectWindow(window -> {
			final java.util.function.Consumer<String> view = label -> menuItem(window.getMenuBar(), "View", label).notifyListeners(SWT.Selection, new Event());
			assertEquals("deep.txt,u.txt", rows(window));
			view.accept("Show Unversioned Files");
			view.accept("Show Unchanged Files");
			view.accept("Show Ignored Files");
			assertEquals(".hgignore,a.txt,deep.txt,x.log", rows(window));
			view.accept("Files from Subdirectories");
			assertEquals(".hgignore,a.txt,x.log", rows(window));
			Files.writeString(dir.resolve("y.log"), "y\n");
			view.accept("Refresh");
			until(window, () -> rows(window).equals(".hgignore,a.txt,x.log,y.log"));
		});
	}

	/** With b.txt renamed to b2.txt, the Files table leaves out the removed b.txt until View > Show Rename Source Files shows it. */
	@Test
	void showRenameSourceFilesListsTheRenamedFile() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "c\n");

		projectWindow(window -> {
			hg("rename", "b.txt", "b2.txt");
			menuItem(window.getMenuBar(), "View", "Refresh").notifyListeners(SWT.Selection, new Event());
			until(window, () -> rows(window).equals("a.txt,b2.txt"));
			menuItem(window.getMenuBar(), "View", "Show Rename Source Files").notifyListeners(SWT.Selection, new Event());
			assertEquals("a.txt,b.txt,b2.txt", rows(window));
		});
	}

	/** Local > Rename of a.txt onto the tracked b.txt, which hg refuses, shows hg's text as an error and leaves the files as they were. */
	@Test
	void renameThatHgRefusesIsReported() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "c\n");

		projectWindow(window -> {
			answer(window, "Rename", dialog -> {
				((Text) find(dialog, Text.class, 0)).setText("b.txt");
				return "";
			}, "OK");
			final List<String> error = answer(window, "Error", dialog -> ((Text) find(dialog, Text.class, 0)).getText(), "OK");
			selectFile((Table) find(window, Table.class, 0), "a.txt");
			menuItem(window.getMenuBar(), "Local", "Rename").notifyListeners(SWT.Selection, new Event());
			until(window, () -> !error.isEmpty());
			assertTrue(error.get(0).startsWith("b.txt: not overwriting"), error.get(0));
			assertEquals("M a.txt", hg("status"));
		});
	}

	/** A right-click on a file of the project window's Files table opens the file menu, whose Rename renames that file only; Local > Rename is disabled with no file selected. */
	@Test
	void filesTableMenuRenamesTheClickedFile() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "c\n");
		Files.writeString(dir.resolve("b.txt"), "d\n");

		projectWindow(window -> {
			assertFalse(menuItem(window.getMenuBar(), "Local", "Rename").isEnabled());
			final Table files = (Table) find(window, Table.class, 0);
			selectFile(files, "a.txt");
			final List<Menu> shown = new ArrayList<>();
			final org.eclipse.swt.widgets.Listener onShow = event -> {
				if (event.widget instanceof Menu) {
					shown.add((Menu) event.widget);
				}
			};
			window.getDisplay().addFilter(SWT.Show, onShow);
			try {
				final Event click = new Event();
				click.doit = true;
				files.notifyListeners(SWT.MenuDetect, click);
				until(window, () -> !shown.isEmpty());
			} finally {
				window.getDisplay().removeFilter(SWT.Show, onShow);
			}
			final MenuItem rename = Stream.of(shown.get(0).getItems()).filter(item -> item.getText().startsWith("Rename")).findFirst().get();
			shown.get(0).setVisible(false);
			answer(window, "Rename", dialog -> {
				((Text) find(dialog, Text.class, 0)).setText("moved.txt");
				return "";
			}, "OK");
			// a refresh that ended while the menu showed listed the files anew, unselected: the file is clicked again
			selectFile(files, "a.txt");
			rename.notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("status").equals("M b.txt\nA moved.txt\nR a.txt"));
		});
	}

	/** Local > Add of the project window is disabled for a selected tracked file, enabled for an untracked one, and adds it. */
	@Test
	void addsTheSelectedUntrackedFile() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "b\n");
		Files.writeString(dir.resolve("u.txt"), "u\n");

		projectWindow(window -> {
			final Table files = (Table) find(window, Table.class, 0);
			selectFile(files, "a.txt");
			assertFalse(menuItem(window.getMenuBar(), "Local", "Add").isEnabled());
			files.deselectAll();
			selectFile(files, "u.txt");
			assertTrue(menuItem(window.getMenuBar(), "Local", "Add").isEnabled());
			menuItem(window.getMenuBar(), "Local", "Add").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("status").equals("M a.txt\nA u.txt"));
		});
	}

	/** Local > Drop Stash... drops the shelve selected in the Branches tree after its question, and Apply Stash... applies and drops another one. */
	@Test
	void appliesAndDropsTheSelectedShelves() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve(".hg/hgrc"), "[extensions]\nshelve =\n");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "a2\n");
		hg("shelve", "-q", "--name", "one");
		Files.writeString(dir.resolve("b.txt"), "b2\n");
		hg("shelve", "-q", "--name", "two");

		projectWindow(window -> {
			final Tree branches = tree(window, 1);
			final Consumer<String> select = name -> {
				branches.setSelection(Stream.of(branches.getItems()).flatMap(group -> Stream.of(group.getItems()))
						.filter(row -> row.getText().equals(name)).findFirst().get());
				branches.notifyListeners(SWT.FocusIn, new Event());
				branches.notifyListeners(SWT.Selection, new Event());
			};
			until(window, () -> Stream.of(branches.getItems()).anyMatch(group -> group.getText().startsWith("Shelves (2)")));
			select.accept("two");
			answer(window, "Drop Stash", shell -> "", "Drop Stash");
			menuItem(window.getMenuBar(), "Local", "Drop Stash...").notifyListeners(SWT.Selection, new Event());
			// hg refuses to list while the program is still deleting a shelve's files: looked at again
			until(window, () -> hgOrFailed("shelve", "--list", "-q").equals("one"));

			until(window, () -> Stream.of(branches.getItems()).anyMatch(group -> group.getText().startsWith("Shelves (1)")));
			select.accept("one");
			answer(window, "Apply Stash", shell -> "", "Apply && Drop");
			menuItem(window.getMenuBar(), "Local", "Apply Stash...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hgOrFailed("shelve", "--list").isEmpty() && hg("status").equals("M a.txt"));
		});
	}

	/** With an hg that has shelve built in, a repository naming no shelve extension lists its shelves, and Apply Stash... applies the selected one. */
	@Test
	void appliesAShelveOfTheBuiltInCommand() throws Exception {
		assumeHg();
		hg("init");
		assumeTrue(hg("debugcomplete", "shelve").equals("shelve"), "hg has no built in shelve");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "a2\n");
		hg("shelve", "-q", "--name", "one");

		projectWindow(window -> {
			final Tree branches = tree(window, 1);
			until(window, () -> Stream.of(branches.getItems()).anyMatch(group -> group.getText().startsWith("Shelves (1)")));
			branches.setSelection(Stream.of(branches.getItems()).flatMap(group -> Stream.of(group.getItems()))
					.filter(row -> row.getText().equals("one")).findFirst().get());
			branches.notifyListeners(SWT.FocusIn, new Event());
			branches.notifyListeners(SWT.Selection, new Event());
			answer(window, "Apply Stash", shell -> "", "Apply && Drop");
			menuItem(window.getMenuBar(), "Local", "Apply Stash...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hgOrFailed("shelve", "--list").isEmpty() && hg("status").equals("M a.txt"));
		});
	}

	/** File > Show Changes of two changed files selected in the Files table compares them with each other, when the question is answered so. */
	@Test
	void showChangesComparesTwoSelectedFiles() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("b.txt"), "b\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "a2\n");
		Files.writeString(dir.resolve("b.txt"), "b2\n");

		projectWindow(window -> {
			final Table files = (Table) find(window, Table.class, 0);
			files.selectAll();
			files.notifyListeners(SWT.Selection, new Event());
			answer(window, "Compare", shell -> "", "Compare with Each Other");
			menuItem(window.getMenuBar(), "File", "Show Changes").notifyListeners(SWT.Selection, new Event());
			until(window, () -> Stream.of(window.getDisplay().getShells()).anyMatch(shell -> shell.isVisible() && shell.getText().startsWith("[a.txt] - [b.txt]")));
			Stream.of(window.getDisplay().getShells()).filter(shell -> shell != window && shell.getText().startsWith("[a.txt]")).forEach(Shell::dispose);
		});
	}

	/** Edit > Copy Message and Copy ID of the project window copy the message and the id of the changeset selected in the Journal. */
	@Test
	void copiesTheMessageAndIdOfTheSelectedChangeset() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "b\n");

		projectWindow(window -> {
			selectFile((Table) find(window, Table.class, 0), "a.txt");
			final Table journal = (Table) find(window, Table.class, 1);
			until(window, () -> journal.getItemCount() == 1);
			journal.select(0);
			journal.notifyListeners(SWT.FocusIn, new Event());
			journal.notifyListeners(SWT.Selection, new Event());
			final Function<String, String> copy = label -> {
				menuItem(window.getMenuBar(), "Edit", label).notifyListeners(SWT.Selection, new Event());
				final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(window.getDisplay());
				try {
					return (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
				} finally {
					clipboard.dispose();
				}
			};
			assertEquals("first", copy.apply("Copy Message"));
			assertEquals(CommitIdFormat.formatForCopy(hg("log", "-r", "0", "-T", "{node}")), copy.apply("Copy ID"));
		});
	}

	/** Repository > Add or Create... of the project window is enabled, whatever is selected. */
	@Test
	void addOrCreateIsEnabled() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");

		projectWindow(window -> assertTrue(menuItem(window.getMenuBar(), "Repository", "Add or Create...").isEnabled()));
	}

	/** Repository > Clone... of the project window clones the repository its wizard proposes, the selected one, into the directory given and shows the clone beside it. */
	@Test
	void clonesTheSelectedRepositoryBesideIt() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		// a local tag, which the clone does not get: its Branches tree, once read, has no Tags
		hg("tag", "-l", "kept");
		// kept after the test, as dir: the closed window's background reads may still run in the clone
		final Path clone = dir.resolveSibling(dir.getFileName() + "-clone");

		projectWindow(window -> {
			final Display display = window.getDisplay();
			final boolean[] next = new boolean[1];
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					final Shell wizard = Stream.of(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Clone")).findFirst().orElse(null);
					final Control path = wizard == null ? null : collect(wizard, PathTextField.class, new ArrayList<>()).stream().filter(Control::isVisible).findFirst().orElse(null);
					if (path != null) {
						((PathTextField) path).setText(clone.toString());
						path.notifyListeners(SWT.Modify, new Event());
						PreferencesTest.find(wizard, Button.class, "Finish").notifyListeners(SWT.Selection, new Event());
						return;
					}
					if (wizard != null && !next[0]) {
						next[0] = true;
						PreferencesTest.find(wizard, Button.class, "Next >").notifyListeners(SWT.Selection, new Event());
					}
					if (!window.isDisposed()) {
						display.timerExec(200, this);
					}
				}
			});
			menuItem(window.getMenuBar(), "Repository", "Clone...").notifyListeners(SWT.Selection, new Event());
			until(window, () -> tree(window, 0).getItemCount() == 2 && hgOrFailed("-R", clone.toString(), "log", "-T", "{desc}").equals("first")
					&& tree(window, 1).getItemCount() > 0 && Stream.of(tree(window, 1).getItems()).noneMatch(item -> item.getText().startsWith("Tags")));
		});
	}

	/** Edit > Copy Name, Copy Path and Copy Relative Path of the project window copy the files selected in the Files table; with none selected they are disabled. */
	@Test
	void copiesTheNamesAndPathsOfTheSelectedFiles() throws Exception {
		assumeHg();
		hg("init");
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("a.txt"), "a\n");
		Files.writeString(dir.resolve("sub/deep.txt"), "d\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "b\n");
		Files.writeString(dir.resolve("sub/deep.txt"), "e\n");

		projectWindow(window -> {
			final Function<String, String> copy = label -> {
				final MenuItem item = menuItem(window.getMenuBar(), "Edit", label);
				assertTrue(item.isEnabled(), label);
				item.notifyListeners(SWT.Selection, new Event());
				final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(window.getDisplay());
				try {
					return (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
				} finally {
					clipboard.dispose();
				}
			};
			final Table files = (Table) find(window, Table.class, 0);
			assertFalse(menuItem(window.getMenuBar(), "Edit", "Copy Name").isEnabled());
			selectFile(files, "deep.txt");
			assertEquals("deep.txt", copy.apply("Copy Name"));
			assertEquals("sub/deep.txt", copy.apply("Copy Relative Path"));
			files.selectAll();
			files.notifyListeners(SWT.Selection, new Event());
			assertEquals(dir.resolve("a.txt") + "\n" + dir.resolve("sub/deep.txt"), copy.apply("Copy Path"));
		});
	}

	/** A start that reopens a repository with two draft changesets lists both in the Journal, newest first, by their messages. */
	@Test
	void journalListsTheDraftChangesets() throws Exception {
		twoDrafts();
		journalListsTheDrafts();
	}

	/** With a stale branch cache hg --debug prints "invalid branch cache (visible): tip differs" before the first record: the Journal lists the drafts all the same. */
	@Test
	void journalListsTheDraftsOfAStaleBranchCache() throws Exception {
		twoDrafts();
		final String node1 = hg("log", "-r", "1", "-T", "{node}");
		Files.writeString(dir.resolve(".hg/cache/branch2-visible"), node1 + " 2\n" + node1 + " o default\n");
		assertTrue(hg("log", "--debug", "-r", "draft()", "-T", "").startsWith("invalid branch cache (visible): tip differs"));
		journalListsTheDrafts();
	}

	/** A public changeset and the drafts J1 and J2 on it, in a repository a start reopens. */
	private void twoDrafts() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "0\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "public");
		for (String message : List.of("J1 draft", "J2 draft")) {
			Files.writeString(dir.resolve("a.txt"), message);
			hg("commit", "-q", "-u", "Tester", "-m", message);
		}
		hg("phase", "-p", "-r", "0");
		reopened = true;
	}

	private void journalListsTheDrafts() throws Exception {
		projectWindow(window -> {
			final Table journal = (Table) find(window, Table.class, 1);
			until(window, () -> journal.getItemCount() == 2);
			assertEquals(List.of("J2 draft", "J1 draft"), Stream.of(journal.getItems()).map(TableItem::getText).collect(Collectors.toList()));
		});
	}

	/** Branch > Squash Commits on the drafts D2 and D3 selected in the Journal offers both messages and leaves one draft with the given one, D4 on top, and no patch queue of its own. */
	@Test
	void squashesTwoSelectedDrafts() throws Exception {
		fourDrafts();
		projectWindow(window -> {
			selectDrafts(window, "D3 add c", "D2 add b");
			until(window, () -> menuItem(window.getMenuBar(), "Branch", "Squash Commits").isEnabled());
			final List<String> offered = answer(window, "Squash Commits", shell -> {
				final StyledText message = (StyledText) find(shell, StyledText.class, 0);
				final String shown = message.getText();
				message.setText("D2+D3 squashed");
				return shown;
			}, "Squash Commits");
			menuItem(window.getMenuBar(), "Branch", "Squash Commits").notifyListeners(SWT.Selection, new Event());
			// the temporary patch queue purged last
			until(window, () -> hg("log", "-T", "{desc}/").equals("D4 add d/D2+D3 squashed/D1 add a/P0/") && hg("qqueue", "-l").equals("patches (active)"));
			assertEquals(List.of("D3 add c\nD2 add b"), offered);
			assertEquals("b c", hg("log", "-r", "2", "-T", "{files}"));
		});
	}

	/**
	 * Branch > Edit Commit Message on the draft D3 selected in the Journal refuses an empty or blank message, as the Squash
	 * dialog does (its button disabled, the hint shown, a press leaves the dialog open), and gives D3 a new one, D4 kept on top.
	 */
	@Test
	void rewordsTheSelectedDraft() throws Exception {
		fourDrafts();
		projectWindow(window -> {
			selectDrafts(window, "D3 add c");
			until(window, () -> menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").isEnabled());
			final List<String> offered = answer(window, "Edit Commit Message", shell -> {
				final StyledText message = (StyledText) find(shell, StyledText.class, 0);
				final Button ok = PreferencesTest.find(shell, Button.class, "Set Message");
				final List<String> seen = new ArrayList<>(List.of(message.getText()));
				for (String text : List.of("", " \n ")) {
					message.setText(text);
					ok.notifyListeners(SWT.Selection, new Event());
					seen.add(shell.isDisposed() ? "closed" : ok.isEnabled() + " " + collect(shell, Label.class, new ArrayList<>()).stream()
							.anyMatch(label -> ((Label) label).getText().equals("Enter a commit message describing (the reason for) the commit.")));
				}
				message.setText("D3 add c (reworded)");
				return String.join("/", seen);
			}, "Set Message");
			menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").notifyListeners(SWT.Selection, new Event());
			// the temporary patch queue purged last
			until(window, () -> hg("log", "-T", "{desc}/").equals("D4 add d/D3 add c (reworded)/D2 add b/D1 add a/P0/") && hg("qqueue", "-l").equals("patches (active)"));
			assertEquals(List.of("D3 add c/false true/false true"), offered);
		});
	}

	/** An unrelated public root changeset U whose revision lies between D3 and the head D4: Branch > Edit Commit Message on D3 still gives it the new one, U left as it was. */
	@Test
	void rewordsTheSelectedDraftPastAnUnrelatedRoot() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve(".hg/hgrc"), "[extensions]\nmq =\npurge =\n[ui]\nusername = Tester\n");
		Files.writeString(dir.resolve("p"), "p\n");
		hg("commit", "-q", "-A", "-m", "P0");
		hg("phase", "-p", "-r", "0");
		for (String name : List.of("a", "b", "c")) {
			Files.writeString(dir.resolve(name), name + "\n");
			hg("commit", "-q", "-A", "-m", "D" + (name.charAt(0) - 'a' + 1) + " add " + name);
		}
		hg("update", "-q", "-r", "null");
		Files.writeString(dir.resolve("u"), "u\n");
		hg("commit", "-q", "-A", "-m", "U root");
		hg("phase", "-p", "-r", "4");
		hg("update", "-q", "-r", "3");
		Files.writeString(dir.resolve("d"), "d\n");
		hg("commit", "-q", "-A", "-m", "D4 add d");
		reopened = true;
		projectWindow(window -> {
			selectDrafts(window, "D3 add c");
			until(window, () -> menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").isEnabled());
			answer(window, "Edit Commit Message", shell -> {
				((StyledText) find(shell, StyledText.class, 0)).setText("D3 add c (reworded)");
				return "";
			}, "Set Message");
			menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("log", "-r", "::.", "-T", "{desc}/").equals("P0/D1 add a/D2 add b/D3 add c (reworded)/D4 add d/") && hg("qqueue", "-l").equals("patches (active)"));
			assertEquals("U root/", hg("log", "-r", "not ::.", "-T", "{desc}/"));
		});
	}

	/** With mq but no purge extension (hg's built in purge asks a confirmation), Branch > Edit Commit Message on D3 is refused, the purge extension named, and strips nothing. */
	@Test
	void rewordRefusedWithoutThePurgeExtension() throws Exception {
		fourDrafts();
		Files.writeString(dir.resolve(".hg/hgrc"), "[extensions]\nmq =\n[ui]\nusername = Tester\n");
		final String log = hg("log", "-T", "{node} {desc}/");
		projectWindow(window -> {
			selectDrafts(window, "D3 add c");
			until(window, () -> menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").isEnabled());
			final List<String> refused = answer(window, "Edit Commit Message", shell -> ((Label) find(shell, Label.class, 1)).getText(), "OK");
			menuItem(window.getMenuBar(), "Branch", "Edit Commit Message").notifyListeners(SWT.Selection, new Event());
			until(window, () -> !refused.isEmpty());
			assertEquals(List.of("The purge extension is not enabled for this repository."), refused);
			assertEquals(log, hg("log", "-T", "{node} {desc}/"));
		});
	}

	/** Ctrl+C in the Journal copies the selected drafts' revisions and full changeset ids, a line each. */
	@Test
	void journalCopiesTheRevisionsAndIdsOfTheSelectedDrafts() throws Exception {
		fourDrafts();
		projectWindow(window -> {
			final Table journal = (Table) find(window, Table.class, 1);
			final Callable<String> copy = () -> {
				final Event key = new Event();
				key.stateMask = SWT.MOD1;
				key.keyCode = 'c';
				key.character = 'c';
				journal.notifyListeners(SWT.KeyDown, key);
				final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(window.getDisplay());
				try {
					return (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
				} finally {
					clipboard.dispose();
				}
			};
			selectDrafts(window, "D3 add c");
			assertEquals("3: " + hg("log", "-r", "3", "-T", "{node}"), copy.call());
			selectDrafts(window, "D3 add c", "D2 add b");
			assertEquals(hg("log", "-r", "3+2", "-T", "{rev}: {node}\n"), copy.call());
		});
	}

	/** A public changeset P0 and the drafts D1 to D4 on it, with the mq and purge extensions the rewrites need. */
	private void fourDrafts() throws Exception {
		assumeHg();
		hg("init");
		Files.writeString(dir.resolve(".hg/hgrc"), "[extensions]\nmq =\npurge =\n[ui]\nusername = Tester\n");
		Files.writeString(dir.resolve("p"), "p\n");
		hg("commit", "-q", "-A", "-m", "P0");
		hg("phase", "-p", "-r", "0");
		for (String name : List.of("a", "b", "c", "d")) {
			Files.writeString(dir.resolve(name), name + "\n");
			hg("commit", "-q", "-A", "-m", "D" + (name.charAt(0) - 'a' + 1) + " add " + name);
		}
		reopened = true;
	}

	/** Selects the drafts' rows of the Journal, as clicks there do, once it lists all four. */
	private static void selectDrafts(Shell window, String... messages) throws Exception {
		final Table journal = (Table) find(window, Table.class, 1);
		until(window, () -> journal.getItemCount() == 4);
		final List<String> rows = Stream.of(journal.getItems()).map(TableItem::getText).collect(Collectors.toList());
		journal.notifyListeners(SWT.FocusIn, new Event());
		journal.select(Stream.of(messages).mapToInt(rows::indexOf).toArray());
		journal.notifyListeners(SWT.Selection, new Event());
	}

	/** Branch > Rebase > Rebase HEAD To... of the project window, enabled with the repository selected, moves the drafts D1 to D4 onto the other head chosen in the Rebase dialog. */
	@Test
	void rebasesHeadOntoTheOtherHead() throws Exception {
		fourDrafts();
		Files.writeString(dir.resolve(".hg/hgrc"), "[extensions]\nrebase =\n", java.nio.file.StandardOpenOption.APPEND);
		hg("update", "-q", "-r", "0");
		Files.writeString(dir.resolve("x"), "x\n");
		hg("commit", "-q", "-A", "-m", "X head");
		hg("update", "-q", "-r", "4");
		projectWindow(window -> {
			until(window, () -> menuItem(window.getMenuBar(), "Branch", "Rebase", "Rebase HEAD To").isEnabled());
			final Display display = window.getDisplay();
			// once the dialog lists the commits (read in the background), X head is chosen and OK pressed
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell != window && shell.isVisible() && shell.getText().equals("Rebase")) {
							final Table commits = (Table) find(shell, Table.class, 0);
							final int row = Stream.of(commits.getItems()).map(item -> item.getText(1)).collect(Collectors.toList()).indexOf("X head");
							if (row >= 0) {
								commits.select(row);
								commits.notifyListeners(SWT.Selection, new Event());
								PreferencesTest.find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
					}
					if (!window.isDisposed()) {
						display.timerExec(100, this);
					}
				}
			});
			menuItem(window.getMenuBar(), "Branch", "Rebase", "Rebase HEAD To").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("log", "-T", "{desc}/").equals("D4 add d/D3 add c/D2 add b/D1 add a/X head/P0/"));
		});
	}

	/** Branch > Check Out... shows its red line with OK disabled while no revision is picked; once one is, the line goes and OK updates to it. */
	@Test
	void updateDialogDropsItsErrorOnceARevisionIsPicked() throws Exception {
		assumeHg();
		hg("init");
		for (String name : List.of("first", "second")) {
			Files.writeString(dir.resolve(name), name + "\n");
			hg("commit", "-q", "-A", "-u", "Tester", "-m", name);
		}
		projectWindow(window -> {
			final List<String> seen = new ArrayList<>();
			final Display display = window.getDisplay();
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell != window && shell.isVisible() && shell.getText().equals("Update")) {
							final Table commits = (Table) find(shell, Table.class, 0);
							final Button ok = PreferencesTest.find(shell, Button.class, "OK");
							final Function<Shell, String> status = dialog -> collect(dialog, Label.class, new ArrayList<>()).stream().map(label -> ((Label) label).getText())
									.filter(text -> text.startsWith("Select exactly")).collect(Collectors.joining()) + "/" + ok.isEnabled();
							if (commits.getItemCount() == 2) {
								seen.add(status.apply(shell));
								commits.select(1);
								commits.notifyListeners(SWT.Selection, new Event());
								seen.add(status.apply(shell));
								ok.notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
					}
					if (!window.isDisposed()) {
						display.timerExec(100, this);
					}
				}
			});
			menuItem(window.getMenuBar(), "Branch", "Check Out").notifyListeners(SWT.Selection, new Event());
			until(window, () -> hg("parents", "-T", "{desc}").equals("first"));
			assertEquals(List.of("Select exactly one revision to update to./false", "/true"), seen);
		});
	}

	/** D1 dragged in the Journal and dropped onto D3's row goes above it (the table's own drag and drop listeners, called as a drag calls them). */
	@Test
	void journalMovesADraftDroppedOntoAnother() throws Exception {
		fourDrafts();
		projectWindow(window -> {
			final Table journal = (Table) find(window, Table.class, 1);
			until(window, () -> journal.getItemCount() == 4);
			drag(journal, 3, 1);
			until(window, () -> hg("log", "-T", "{desc}/").equals("D4 add d/D1 add a/D3 add c/D2 add b/P0/") && hg("qqueue", "-l").equals("patches (active)"));
		});
	}

	/** Drags the table's row onto another row: its DragSource starts at the row, its DropTarget is entered there, passed over the other row and dropped on, the drag ends. */
	private static void drag(Table table, int from, int to) throws Exception {
		final java.lang.reflect.Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		final Function<Integer, Event> at = row -> {
			try {
				final Event event = (Event) dndEvent.newInstance();
				final org.eclipse.swt.graphics.Rectangle bounds = table.getItem(row).getBounds();
				event.x = bounds.x + 4;
				event.y = bounds.y + bounds.height / 2;
				event.detail = DND.DROP_MOVE;
				event.doit = true;
				return event;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		};
		final DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
		final DropTarget target = (DropTarget) table.getData(DND.DROP_TARGET_KEY);
		final Event start = at.apply(from);
		source.notifyListeners(DND.DragStart, start);
		assertTrue(start.doit);
		final List<Event> moves = new ArrayList<>();
		for (int row : new int[]{from, to, to}) {
			final Event event = at.apply(row);
			final org.eclipse.swt.graphics.Point point = table.toDisplay(event.x, event.y);
			event.x = point.x;
			event.y = point.y;
			moves.add(event);
		}
		// as SWT does, each event over the target carries the operation the previous one left (none over the dragged row itself)
		target.notifyListeners(DND.DragEnter, moves.get(0));
		target.notifyListeners(DND.DragOver, moves.get(0));
		assertEquals(DND.DROP_NONE, moves.get(0).detail);
		moves.get(1).detail = moves.get(0).detail;
		target.notifyListeners(DND.DragOver, moves.get(1));
		assertEquals(DND.DROP_MOVE, moves.get(1).detail);
		moves.get(2).detail = moves.get(1).detail;
		target.notifyListeners(DND.Drop, moves.get(2));
		source.notifyListeners(DND.DragEnd, at.apply(from));
	}

	/** notes.txt changed and app.txt removed: hg status lists them in its grouped order (M, then R), not by name. */
	private void twoChangedFiles() throws Exception {
		hg("init");
		Files.writeString(dir.resolve("notes.txt"), "n1\n");
		Files.writeString(dir.resolve("app.txt"), "a1\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("notes.txt"), "n2\n");
		hg("rm", "-q", "app.txt");
	}

	/** Branch b merged into default, the merge not yet committed. */
	private void mergeOfBranchB() throws Exception {
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "a\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		hg("branch", "-q", "b");
		hg("commit", "-q", "-u", "Tester", "-m", "branch b");
		hg("update", "-q", "default");
		hg("merge", "-q", "b");
	}

	/** Local > Commit... of the project window, once enabled, committing the merge as "merge b". */
	private void commitTheMerge(Shell window) throws Exception {
		until(window, () -> menuItem(window.getMenuBar(), "Local", "Commit...").isEnabled());
		answer(window, "Confirm merge commit", shell -> {
			((StyledText) find(shell, StyledText.class, 0)).setText("merge b");
			return rows(shell);
		}, "Commit");
		menuItem(window.getMenuBar(), "Local", "Commit...").notifyListeners(SWT.Selection, new Event());
	}

	/** The two changed files, and an empty repository beside dir's that the project window opens too. */
	private void twoChangedFilesAndARepositoryBeside() throws Exception {
		twoChangedFiles();
		beside = Files.createDirectories(dir.resolveSibling(dir.getFileName() + "-beside"));
		hg("init", beside.toString());
	}

	/** Selects the file's row of the Files table, as a click does. */
	private static void selectFile(Table files, String name) {
		files.select(Stream.of(files.getItems()).map(item -> item.getText(0)).collect(Collectors.toList()).indexOf(name));
		files.notifyListeners(SWT.Selection, new Event());
	}

	/** Once a dialog with the title shows, notes what read finds in it and presses the button. */
	private static List<String> answer(Shell window, String title, Function<Shell, String> read, String button) {
		final List<String> seen = new ArrayList<>();
		final Display display = window.getDisplay();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != window && shell.isVisible() && shell.getText().equals(title)) {
						seen.add(read.apply(shell));
						PreferencesTest.find(shell, Button.class, button).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				if (!window.isDisposed()) {
					display.timerExec(100, this);
				}
			}
		});
		return seen;
	}

	/** The names in the dialog's table of files. */
	private static String rows(Shell dialog) {
		return Stream.of(((Table) find(dialog, Table.class, 0)).getItems()).map(item -> item.getText(0)).collect(Collectors.joining(","));
	}

	/** The selected choice of the Push dialog. */
	private static String currentChoice(Shell dialog) {
		return collect(dialog, Button.class, new ArrayList<>()).stream().map(Button.class::cast)
				.filter(button -> button.getSelection() && button.getText().startsWith("Current")).map(Button::getText).findFirst().orElse(null);
	}

	/**
	 * Runs the window's events until the condition holds (at most 60 s, then a dialog still open, e.g. an error, is closed).
	 * A log window runs hg for each changeset it reads, which takes half a minute on a busy machine.
	 */
	private static void until(Shell window, Callable<Boolean> condition) throws Exception {
		final Display display = window.getDisplay();
		final Runnable closeDialogs = () -> Stream.of(display.getShells()).filter(shell -> shell != window && shell.isVisible()).forEach(Shell::close);
		display.timerExec(60_000, closeDialogs);
		final long end = System.currentTimeMillis() + 60_000;
		try {
			while (System.currentTimeMillis() < end) {
				while (display.readAndDispatch()) {
					// all pending events first, the condition may run a process
				}
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
			fail("timed out");
		} finally {
			display.timerExec(-1, closeDialogs);
		}
	}

	/** Opens the project window as the start does for a Mercurial repository (behind the licence check), runs the check once the repository has loaded, and closes it. */
	private void projectWindow(Check check) throws Exception {
		final Display display = MainWindowTest.display();
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			host = MainWindowTest.host(display);
			final EmptyWindow window = new EmptyWindow(host, false);
			window.open();
			final List<StoredRepository> repositories = new ArrayList<>();
			for (Path root : beside == null ? List.of(dir) : List.of(beside, dir)) {
				repositories.add(RemoteStateUpdater.createForPath(root, host.getHgService(), FileFilters.DEFAULT, false, null));
			}
			if (reopened) {
				window.addRepositories(Set.copyOf(repositories), true, false);
			} else {
				for (StoredRepository repository : repositories) {
					window.addRepositories(Collections.singleton(repository), true, true);
				}
			}
			// loaded: the Branches tree filled, the Files table listing the changed files, the selected repository's graph read
			final long changed = hg("status").lines().count();
			final ViewActions loaded = ((RepositoryPanel) window.getView()).viewActions;
			final long end = System.currentTimeMillis() + 30_000;
			while ((tree(window.getShell(), 1).getItemCount() == 0 || ((Table) find(window.getShell(), Table.class, 0)).getItemCount() < changed
					|| loaded.getRepositories().isEmpty()) && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// the focus in the Files table, as after a click there
			find(window.getShell(), Table.class, 0).notifyListeners(SWT.FocusIn, new Event());
			try {
				check.accept(window.getShell());
			} finally {
				if (!window.getShell().isDisposed()) {
					window.getShell().dispose();
				}
			}
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private interface Check {
		void accept(Shell window) throws Exception;
	}

	/** A row the user selects in the commits tree of the log window is the selection its panels and actions follow. */
	@Test
	void logWindowFollowsTheSelectedRow() {
		final Display display = MainWindowTest.display();
		final Shell shell = new Shell(display);
		try {
			final LogSelectionModel log = new LogSelectionModel(false, stub(HistoryContext.Options.class), stub(CompactSettings.class), new DisplayRef(display));
			final Tree tree = (Tree) log.bindFilter(shell, ref -> {}, (ref, model) -> true);
			final GraphRef first = GraphRef.ofName("first");
			final GraphRef second = GraphRef.ofName("second");
			log.getView().setItems(Arrays.asList(first, second), false, null);
			final List<List> heard = new ArrayList<>();
			log.addRowListener(() -> heard.add(log.getSelectedRows()));

			tree.setSelection(tree.getItem(1));
			tree.notifyListeners(SWT.Selection, new Event());
			assertEquals(Collections.singletonList(Collections.singletonList(second)), heard);

			// a selection the window makes shows in the tree
			log.setSelectedRows(Collections.singletonList(first));
			assertEquals(Collections.singletonList(first), log.getSelectedRows());
			assertEquals(0, tree.indexOf(tree.getSelection()[0]));
		}
		finally {
			shell.dispose();
		}
	}

	/** The Details of the log window show the selected commit's id, author, date and parent: the id link copies the full id, the parent link selects that revision in the graph. */
	@Test
	void logDetailsShowTheSelectedCommit() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		final String first = hg("log", "-r", "0", "-T", "{node}");
		final String second = hg("log", "-r", "1", "-T", "{node}");
		logWindow(log -> {
			final StyledText[] details = new StyledText[1];
			until(log, () -> {
				details[0] = (StyledText) collect(log, StyledText.class, new ArrayList<>()).stream()
						.filter(text -> ((StyledText) text).getText().startsWith("Commit " + second.substring(0, 8))).findFirst().orElse(null);
				return details[0] != null && details[0].getText().contains("Tester, ") && details[0].getText().contains("parent " + first.substring(0, 8));
			});
			// a click on the id copies it in full, one on the parent selects that revision in the graph
			final Consumer<String> click = link -> {
				final Point at = details[0].getLocationAtOffset(details[0].getText().indexOf(link) + 1);
				final Event up = new Event();
				up.button = 1;
				up.x = at.x;
				up.y = at.y + 2;
				details[0].notifyListeners(SWT.MouseUp, up);
			};
			click.accept(second.substring(0, 8));
			final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(log.getDisplay());
			try {
				assertEquals(second, clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance()));
			} finally {
				clipboard.dispose();
			}
			click.accept(first.substring(0, 8));
			until(log, () -> tree(log, 1).getSelectionCount() == 1 && tree(log, 1).getSelection()[0] == tree(log, 1).getItem(1)
					&& details[0].getText().startsWith("Commit " + first.substring(0, 8)));
			// the parent's body links its child, which a click selects again
			final StyledText header = details[0];
			until(log, () -> (details[0] = (StyledText) collect(log, StyledText.class, new ArrayList<>()).stream()
					.filter(text -> ((StyledText) text).getText().contains("children " + second.substring(0, 8))).findFirst().orElse(null)) != null);
			click.accept(second.substring(0, 8));
			until(log, () -> tree(log, 1).getSelectionCount() == 1 && tree(log, 1).getSelection()[0] == tree(log, 1).getItem(0)
					&& header.getText().startsWith("Commit " + second.substring(0, 8)));
		});
	}

	/** Merge and Backout of the log window follow the commit row the user selects (the graph having the focus). */
	@Test
	void logMergeAndBackoutFollowTheSelectedRow() {
		final Display display = MainWindowTest.display();
		final Shell shell = new Shell(display);
		try {
			final LogSelectionModel log = new LogSelectionModel(false, stub(HistoryContext.Options.class), stub(CompactSettings.class), new DisplayRef(display));
			final Tree tree = (Tree) log.bindFilter(shell, ref -> {}, (ref, model) -> true);
			log.getView().setItems(Collections.singletonList(GraphRef.ofCommit(CommitId.zeroRef(), false)), false, null);
			// as HgLogView joins them: the graph pane's focus group, the window's state and its actions
			final FocusGroupTracker focus = new FocusGroupTracker();
			focus.register(selected -> {}, "graph", Collections.singleton(tree), Collections.emptySet());
			final ViewState state = new ViewState(RepoPath.ROOT, () -> null, null, focus, log, new FileTable(false, shell), null,
					RefGraph.create(new RefGraphContext(null, stub(HistoryContext.Options.class), null, null, null, null), null, true, false, false));
			final MergeBranchAction merge = new MergeBranchAction(state, stub(ViewHost.class));
			final BackoutAction backout = new BackoutAction(state, stub(ViewHost.class));
			assertFalse(merge.isEnabled() || backout.isEnabled());

			tree.notifyListeners(SWT.FocusIn, new Event());
			tree.setSelection(tree.getItem(0));
			tree.notifyListeners(SWT.Selection, new Event());
			assertTrue(merge.isEnabled());
			assertTrue(backout.isEnabled());
		}
		finally {
			shell.dispose();
		}
	}

	/** Text typed into the log window's commit filter leaves the matching revisions only, the Commits header's loading text goes away, and the emptied filter brings all back. */
	@Test
	void logFilterLeavesTheMatchingRevisions() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final Text filter = (Text) find(log, Text.class, 0);
			final Label header = (Label) collect(log, Label.class, new ArrayList<>()).stream().filter(label -> ((Label) label).getText().startsWith("Commits")).findFirst().get();
			filter.setText("first");
			until(log, () -> tree(log, 1).getItemCount() == 1 && tree(log, 1).getItem(0).getText().equals("first") && header.getText().equals("Commits"));
			// cleared with the remaining revision selected
			tree(log, 1).setSelection(tree(log, 1).getItem(0));
			tree(log, 1).notifyListeners(SWT.Selection, new Event());
			filter.setText("");
			until(log, () -> tree(log, 1).getItemCount() == 2 && header.getText().equals("Commits"));
		});
	}

	/** Commit > Copy ID of the log window copies the full hash of the changeset selected in its graph, Copy Message its message. */
	@Test
	void logCopyIdCopiesTheSelectedHash() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final Function<String, String> copy = label -> {
				menuItem(log.getMenuBar(), "Commit", label).notifyListeners(SWT.Selection, new Event());
				final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(log.getDisplay());
				try {
					return (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
				} finally {
					clipboard.dispose();
				}
			};
			assertEquals(hg("log", "-r", "1", "-T", "{node}"), copy.apply("Copy ID"));
			assertEquals("second", copy.apply("Copy Message"));
		});
	}

	/** A file clicked in the Files tab of the log window shows the selected changeset's diff of it in the Changes tab. */
	@Test
	void logChangesShowTheDiffOfTheClickedFile() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final Table files = (Table) find(log, Table.class, 0);
			until(log, () -> files.getItemCount() == 1);
			files.notifyListeners(SWT.FocusIn, new Event());
			selectFile(files, "a.txt");
			until(log, () -> collect(log, StyledText.class, new ArrayList<>()).stream().map(text -> ((StyledText) text).getText().trim())
					.collect(Collectors.toList()).containsAll(List.of("one", "one\ntwo")));
		});
	}

	/** Window > Review Perspective, then Main Perspective of the log window: each shows its layout (the review one the files in a tab), marked in the menu, with the commits, the files and the changes of the clicked file. */
	@Test
	void logPerspectivesShowTheirPanes() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			for (String perspective : List.of("Review Perspective", "Main Perspective")) {
				final MenuItem item = menuItem(log.getMenuBar(), "Window", perspective);
				// as a click marks the radio item
				item.setSelection(true);
				item.notifyListeners(SWT.Selection, new Event());
				assertEquals(perspective.startsWith("Review"), !collect(log, org.eclipse.swt.custom.CTabFolder.class, new ArrayList<>()).isEmpty());
				assertTrue(menuItem(log.getMenuBar(), "Window", perspective).getSelection());
				final Table files = (Table) find(log, Table.class, 0);
				until(log, () -> files.getItemCount() == 1);
				selectFile(files, "a.txt");
				until(log, () -> tree(log, 1).isVisible() && tree(log, 1).getItemCount() == 2 && files.isVisible() && collect(log, StyledText.class, new ArrayList<>()).stream()
						.filter(Control::isVisible).map(text -> ((StyledText) text).getText().trim()).collect(Collectors.toList()).containsAll(List.of("one", "one\ntwo")));
			}
		});
	}

	/** In the Review perspective of the log window, Window > Hide View with the Files (a tab) focused hides them, and Window > Files shows them again. */
	@Test
	void logHiddenFilesTabIsShownAgain() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final MenuItem review = menuItem(log.getMenuBar(), "Window", "Review Perspective");
			review.setSelection(true);
			review.notifyListeners(SWT.Selection, new Event());
			final Table files = (Table) find(log, Table.class, 0);
			until(log, () -> files.getItemCount() == 1 && files.isVisible());
			files.setFocus();
			until(log, () -> log.getDisplay().getFocusControl() == files);
			menuItem(log.getMenuBar(), "Window", "Hide View").notifyListeners(SWT.Selection, new Event());
			until(log, () -> !files.isVisible());
			menuItem(log.getMenuBar(), "Window", "Files").notifyListeners(SWT.Selection, new Event());
			until(log, () -> files.isVisible());
		});
	}

	/** With a.txt kept selected in the Files list, choosing "second" after "first" (which also added b.txt) shows second's diff of a.txt in the Changes pane. */
	@Test
	void logChangesFollowTheChosenChangesetOfTheKeptFile() throws Exception {
		assumeHg();
		Files.writeString(dir.resolve("b.txt"), "b\n");
		twoCommitsOfAFile();
		logWindow(log -> {
			final Tree graph = tree(log, 1);
			final Table files = (Table) find(log, Table.class, 0);
			final Callable<List<String>> texts = () -> collect(log, StyledText.class, new ArrayList<>()).stream().map(text -> ((StyledText) text).getText().trim()).collect(Collectors.toList());
			graph.setSelection(graph.getItem(1));
			graph.notifyListeners(SWT.Selection, new Event());
			until(log, () -> files.getItemCount() == 2);
			selectFile(files, "a.txt");
			until(log, () -> texts.call().contains("one"));
			graph.setSelection(graph.getItem(0));
			graph.notifyListeners(SWT.Selection, new Event());
			until(log, () -> files.getItemCount() == 1 && files.getSelectionCount() == 1 && texts.call().containsAll(List.of("one", "one\ntwo")));
		});
	}

	/** In the log window Log > Refresh shows a commit made outside, Window > Commit brings back the hidden Details, and Commit > Clear Output clears a finished Check Out's output. */
	@Test
	void logRefreshDetailsAndClearOutputDoTheirJobs() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			hg("commit", "-q", "-u", "Tester", "--config", "ui.allowemptycommit=1", "-m", "third");
			final MenuItem refresh = menuItem(log.getMenuBar(), "Log", "Refresh");
			assertTrue(refresh.isEnabled());
			refresh.notifyListeners(SWT.Selection, new Event());
			until(log, () -> tree(log, 1).getItemCount() == 3);

			// the Review perspective shows the Details in a tab behind the Files
			final MenuItem review = menuItem(log.getMenuBar(), "Window", "Review Perspective");
			review.setSelection(true);
			review.notifyListeners(SWT.Selection, new Event());
			final Callable<StyledText> details = () -> (StyledText) collect(log, StyledText.class, new ArrayList<>()).stream()
					.filter(text -> ((StyledText) text).getText().startsWith("Commit ")).findFirst().orElse(null);
			until(log, () -> details.call() == null || !details.call().isVisible());
			menuItem(log.getMenuBar(), "Window", "Commit").notifyListeners(SWT.Selection, new Event());
			tree(log, 1).notifyListeners(SWT.FocusIn, new Event());
			tree(log, 1).setSelection(tree(log, 1).getItem(0));
			tree(log, 1).notifyListeners(SWT.Selection, new Event());
			until(log, () -> details.call() != null && details.call().isVisible());

			final Tree graph = tree(log, 1);
			graph.notifyListeners(SWT.FocusIn, new Event());
			graph.setSelection(graph.getItem(1));
			graph.notifyListeners(SWT.Selection, new Event());
			menuItem(log.getMenuBar(), "Branch", "Check Out").notifyListeners(SWT.Selection, new Event());
			final Callable<StyledText> output = () -> (StyledText) collect(log, StyledText.class, new ArrayList<>()).stream()
					.filter(text -> ((StyledText) text).getText().contains("Update succeeded")).findFirst().orElse(null);
			until(log, () -> output.call() != null);
			final StyledText text = output.call();
			menuItem(log.getMenuBar(), "Commit", "Clear Output").notifyListeners(SWT.Selection, new Event());
			until(log, () -> text.getText().isEmpty() && loaded(log));
		});
	}

	/** The changeset selected in the log window stays selected, and shown in the Details, when Log > Refresh reads a commit made outside. */
	@Test
	void logRefreshKeepsTheSelectedChangeset() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final String second = hg("log", "-r", "1", "-T", "{node}").substring(0, 8);
			hg("commit", "-q", "-u", "Tester", "--config", "ui.allowemptycommit=1", "-m", "third");
			menuItem(log.getMenuBar(), "Log", "Refresh").notifyListeners(SWT.Selection, new Event());
			until(log, () -> tree(log, 1).getItemCount() == 3 && tree(log, 1).getSelectionCount() == 1 && tree(log, 1).getSelection()[0].getText().equals("second")
					&& collect(log, StyledText.class, new ArrayList<>()).stream().anyMatch(text -> ((StyledText) text).getText().startsWith("Commit " + second)));
		});
	}

	/** A right click on a file of the log window's Files opens the menu of the files; its Compare with Working Tree compares the file of the commit with the working copy. */
	@Test
	void logFilesMenuComparesWithTheWorkingTree() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		Files.writeString(dir.resolve("a.txt"), "one\ntwo\nthree\n");
		// the compared revision is exported into the temp directory the program's startup makes
		if (TempDirectory.getTempDir() == null) {
			TempDirectory.initialize(LoggerFactory.getLogger("norterex.test"));
		}
		logWindow(log -> {
			final Table files = (Table) find(log, Table.class, 0);
			until(log, () -> files.getItemCount() == 1);
			files.notifyListeners(SWT.FocusIn, new Event());
			selectFile(files, "a.txt");
			final List<Menu> shown = new ArrayList<>();
			final org.eclipse.swt.widgets.Listener onShow = event -> {
				if (event.widget instanceof Menu) {
					shown.add((Menu) event.widget);
				}
			};
			log.getDisplay().addFilter(SWT.Show, onShow);
			try {
				final Event click = new Event();
				click.doit = true;
				files.notifyListeners(SWT.MenuDetect, click);
				until(log, () -> !shown.isEmpty());
			} finally {
				log.getDisplay().removeFilter(SWT.Show, onShow);
			}
			final List<MenuItem> items = List.of(shown.get(0).getItems());
			assertEquals(List.of("Show Changes", "Compare with Working Tree"), items.stream().map(item -> item.getText().split("\t")[0]).collect(Collectors.toList()));
			shown.get(0).setVisible(false);
			items.get(1).notifyListeners(SWT.Selection, new Event());
			final Callable<Shell> compare = () -> Stream.of(log.getDisplay().getShells()).filter(shell -> shell.isVisible() && shell.getText().contains("File Compare")).findFirst().orElse(null);
			until(log, () -> compare.call() != null && collect(compare.call(), StyledText.class, new ArrayList<>()).stream()
					.map(text -> ((StyledText) text).getText()).collect(Collectors.toList()).containsAll(List.of("one\ntwo\n", "one\ntwo\nthree\n")));
			compare.call().close();
		});
	}

	/** Branch > Check Out... of the log window on a commit with a bookmark asks branch or bookmark; with the bookmark chosen the working copy is updated to it and it is active. */
	@Test
	void logCheckOutOfABookmarkedCommitActivatesTheChosenBookmark() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		hg("bookmark", "-r", "0", "bm");
		logWindow(log -> {
			final Tree graph = tree(log, 1);
			graph.setSelection(graph.getItem(1));
			graph.notifyListeners(SWT.Selection, new Event());
			final List<String> asked = answer(log, "Update", shell -> "", "OK");
			menuItem(log.getMenuBar(), "Branch", "Check Out").notifyListeners(SWT.Selection, new Event());
			until(log, () -> hg("bookmarks").startsWith("* bm") && hg("log", "-r", ".", "-T", "{rev}").equals("0"));
			assertEquals(1, asked.size());
			// the window closes once its Check Out has finished and the log is read again
			until(log, () -> collect(log, StyledText.class, new ArrayList<>()).stream().anyMatch(text -> ((StyledText) text).getText().contains("Update succeeded")) && loaded(log));
		});
	}

	/** The More menu beside the log window's commit filter opens, and its Show Only Selected Branches and Tags toggles. */
	@Test
	void logCommitsMoreMenuToggles() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		logWindow(log -> {
			final ToolBar bar = (ToolBar) Stream.of(find(log, Text.class, 0).getParent().getChildren()).filter(ToolBar.class::isInstance).findFirst().get();
			final Callable<MenuItem> open = () -> {
				final List<Menu> shown = new ArrayList<>();
				final org.eclipse.swt.widgets.Listener onShow = event -> {
					if (event.widget instanceof Menu) {
						shown.add((Menu) event.widget);
					}
				};
				log.getDisplay().addFilter(SWT.Show, onShow);
				try {
					bar.getItem(bar.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
					until(log, () -> !shown.isEmpty());
				} finally {
					log.getDisplay().removeFilter(SWT.Show, onShow);
				}
				shown.get(0).setVisible(false);
				return menuItem(shown.get(0), "Show Only Selected Branches and Tags");
			};
			final MenuItem toggle = open.call();
			final boolean checked = toggle.getSelection();
			toggle.setSelection(!checked);
			toggle.notifyListeners(SWT.Selection, new Event());
			until(log, () -> open.call().getSelection() != checked);
		});
	}

	/** Window > Show Log Window again for the repository whose log window is open: with "Allow to open multiple Log windows" off the open one is reused without a question, with it on the question's New Window opens a second one. */
	@Test
	void showLogWindowAgainAsksOnlyWithMultipleLogWindowsAllowed() throws Exception {
		assumeHg();
		twoCommitsOfAFile();
		projectWindow(window -> {
			final Display display = window.getDisplay();
			final MenuItem show = menuItem(window.getMenuBar(), "Window", "Show Log Window");
			final Callable<Long> logs = () -> Stream.of(display.getShells()).filter(shell -> shell.getText().contains("Log for")).count();
			final List<String> questions = new ArrayList<>();
			final boolean[] answered = new boolean[1];
			// a question not answered (which would wait in its own loop) is closed
			final org.eclipse.swt.widgets.Listener shown = event -> {
				if (event.widget instanceof Shell) {
					questions.add(((Shell) event.widget).getText());
					if (!answered[0] && ((Shell) event.widget).getText().equals("Log")) {
						display.asyncExec(((Shell) event.widget)::close);
					}
				}
			};
			until(window, () -> {
				show.getParent().notifyListeners(SWT.Show, new Event());
				return show.isEnabled();
			});
			show.notifyListeners(SWT.Selection, new Event());
			until(window, () -> logs.call() == 1);
			display.addFilter(SWT.Show, shown);
			try {
				for (boolean multiple : new boolean[] { false, true }) {
					// as the Log preferences page saves it
					host.getAppContext().getMainSettings().getPreferencesHost().getEnvironment().setMultipleLogWindows(multiple);
					answered[0] = multiple;
					if (multiple) {
						MainWindowTest.press(display, System.currentTimeMillis() + 30_000, "New Window");
					}
					show.notifyListeners(SWT.Selection, new Event());
					until(window, () -> logs.call() == (multiple ? 2 : 1));
					assertEquals(multiple, questions.contains("Log"), questions.toString());
				}
			} finally {
				display.removeFilter(SWT.Show, shown);
				Stream.of(display.getShells()).filter(shell -> shell.getText().contains("Log for")).forEach(Shell::close);
			}
		});
	}

	/** The Commits pane of the log window shows no load running. */
	private static boolean loaded(Shell log) {
		return collect(log, Label.class, new ArrayList<>()).stream().anyMatch(label -> ((Label) label).getText().equals("Commits"));
	}

	/** a.txt committed with "one", then "two" added to it in "second". */
	private void twoCommitsOfAFile() throws Exception {
		hg("init");
		Files.writeString(dir.resolve("a.txt"), "one\n");
		hg("commit", "-q", "-A", "-u", "Tester", "-m", "first");
		Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
		hg("commit", "-q", "-u", "Tester", "-m", "second");
	}

	/** Opens the log window from the project window (Window > Show Log Window) and runs the check with "second" selected in its graph. */
	private void logWindow(Check check) throws Exception {
		projectWindow(window -> {
			// once the window has its repository's graph, e.g. not while a refresh reads it again
			final MenuItem show = menuItem(window.getMenuBar(), "Window", "Show Log Window");
			until(window, () -> {
				show.getParent().notifyListeners(SWT.Show, new Event());
				return show.isEnabled();
			});
			show.notifyListeners(SWT.Selection, new Event());
			final Shell[] log = new Shell[1];
			until(window, () -> {
				log[0] = Stream.of(window.getDisplay().getShells()).filter(shell -> shell.getText().contains("Log for")).findFirst().orElse(null);
				return log[0] != null && tree(log[0], 1).getItemCount() == 2;
			});
			try {
				final Tree graph = tree(log[0], 1);
				graph.notifyListeners(SWT.FocusIn, new Event());
				graph.setSelection(graph.getItem(0));
				graph.notifyListeners(SWT.Selection, new Event());
				check.accept(log[0]);
			} finally {
				log[0].close();
			}
		});
	}

	/** The settings the log view reads, with their defaults. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
			final Class<?> result = method.getReturnType();
			if (result == boolean.class) {
				return args != null && args.length == 2 && args[1] instanceof Boolean ? args[1] : false;
			}
			if (result == int.class || result == long.class) {
				return result == int.class ? (Object) 0 : (Object) 0L;
			}
			return method.isDefault() ? java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args) : null;
		});
	}

	private static Tree tree(Shell window, int index) {
		return (Tree) find(window, Tree.class, index);
	}

	/** The index-th control of the type in the window, in the order of its widgets. */
	private static Control find(Composite parent, Class<? extends Control> type, int index) {
		return collect(parent, type, new ArrayList<>()).get(index);
	}

	private static List<Control> collect(Composite parent, Class<? extends Control> type, List<Control> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, found);
			}
		}
		return found;
	}

	/** The menu item at the labels' path, its menus filled as they are when shown. */
	static MenuItem menuItem(Menu menu, String... path) {
		MenuItem hit = null;
		for (String label : path) {
			menu.notifyListeners(SWT.Show, new Event());
			hit = Stream.of(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith(label)).findFirst().get();
			menu = hit.getMenu();
		}
		return hit;
	}

	private static RepositoryProvider sessions() {
		// as HgApplicationContext joins them, with the "hg" on the PATH
		final HgCommandRunner runner = new HgCommandRunner(new RepositoryPool(new HgProcessConnector(() -> null, Runnable::run)), null, () -> null);
		return new RepositoryProvider() {
			@Override
			public RepositorySession openSession(RootedRepository repository) {
				return new RepositorySession(repository, runner, 0);
			}

			@Override
			public RepositoryAccess acquire(RepositoryGraph graph) {
				throw new UnsupportedOperationException();
			}
		};
	}

	private static void assumeHg() {
		assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(path -> Files.isExecutable(Path.of(path, "hg"))), "hg is not installed");
	}

	/** What hg prints, or "?" where it fails. */
	private String hgOrFailed(String... args) throws Exception {
		try {
			return hg(args);
		} catch (AssertionError e) {
			return "?";
		}
	}

	private String hg(String... args) throws Exception {
		final String[] command = new String[args.length + 3];
		command[0] = "hg";
		command[1] = "--cwd";
		command[2] = dir.toString();
		System.arraycopy(args, 0, command, 3, args.length);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		process.getInputStream().transferTo(out);
		assertEquals(0, process.waitFor(), out::toString);
		return out.toString().trim();
	}
}
