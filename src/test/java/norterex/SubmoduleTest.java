package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Adding a submodule as the add-submodule wizard schedules it: the repository at the URL is cloned into the path and registered; the wizard takes the typed path, and blocks an empty one (as the subtree wizard does); the project window lists the files beside a submodule in a subfolder; the main window's Deinit is enabled for an initialized submodule, the project window's deinitializes the submodule selected in its Files; a subtree is added from a configured remote's URL or a new one, and merged into its own folder. */
class SubmoduleTest {

	@TempDir
	Path dir;

	@Test
	void addsARepositoryAsSubmodule() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		RemoteUri url = RemoteUri.fromString(library.dir.toString());
		repo.run(new AddSubmoduleAction(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib")), url, url));
		assertEquals("a\n", Files.readString(repo.dir.resolve("lib/a.txt")));
		assertEquals(library.dir.toString(), repo.git("config", "-f", ".gitmodules", "submodule.lib.url"));
		assertTrue(repo.git("status", "--porcelain").contains("A  lib"));
		// a URL chosen other than the source, e.g. relative, is what .gitmodules records
		repo.run(new AddSubmoduleAction(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib2")), RemoteUri.fromString("../library"), url));
		assertEquals("a\n", Files.readString(repo.dir.resolve("lib2/a.txt")));
		assertEquals("../library", repo.git("config", "-f", ".gitmodules", "submodule.lib2.url"));
	}

	@Test
	void theWizardAddsAtTheTypedPath() throws Exception {
		MainWindowTest.display();
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		RecentPathsSettings paths = (RecentPathsSettings) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RecentPathsSettings.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		SubmoduleAddWizard wizard = new SubmoduleAddWizard(new DataSourceImpl(repo.repository, RepoPath.ROOT), true, false, REPOSITORY_PAGE, null, () -> paths, null, () -> null);
		wizard.open(DialogResultHandler.NONE);
		wizard.onRefsLoaded(library.dir, List.of());
		Text path = findText(wizard.getShell(), "library");
		// an empty path blocks finishing, without an error
		path.setText("");
		wizard.handleAction(WizardBase.FINISH);
		assertFalse(wizard.isDisposed());
		assertNull(wizard.getSubmoduleTask());
		path.setText("mods/lib1n");
		wizard.handleAction(WizardBase.FINISH);
		repo.run((AddSubmoduleAction) wizard.getSubmoduleTask());
		assertEquals("mods/lib1n", repo.git("config", "-f", ".gitmodules", "submodule.mods/lib1n.path"));
		assertTrue(Files.exists(repo.dir.resolve("mods/lib1n/a.txt")));
	}

	@Test
	void addsASubtreeFromAConfiguredRemoteOrANewUrl() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture other = new GitFixture(Files.createDirectory(dir.resolve("other")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		repo.git("remote", "add", "lib", library.dir.toString());
		// a configured remote's URL, whose name the wizard's name input takes: that remote is fetched, none added
		repo.run(new SubtreeAddOperation(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib")), RemoteUri.fromString(library.dir.toString()),
				new GitRemoteName("lib"), GitRef.MASTER, false));
		assertTrue(repo.git("log", "-1", "--format=%s").startsWith("Add 'lib/' from commit"));
		// a new URL is stored under the given name
		repo.run(new SubtreeAddOperation(new DataSourceImpl(repo.repository, RepoPath.fromRelative("other")), RemoteUri.fromString(other.dir.toString()),
				new GitRemoteName("other"), GitRef.MASTER, false));
		assertEquals(other.dir.toString(), repo.git("remote", "get-url", "other"));
		assertEquals("a\n", Files.readString(repo.dir.resolve("other/a.txt")));
	}

	/**
	 * Subtree Merge of the second of two subtrees of the same shape, its fetched remote branch
	 * selected with the status the log's graph gives it: confirmed, the merge changes that
	 * subtree's folder only.
	 */
	@Test
	void mergesTheSecondOfTwoSubtreesIntoItsOwnFolder() throws Exception {
		final Display display = MainWindowTest.display();
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture other = new GitFixture(Files.createDirectory(dir.resolve("other")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		// the same tree, a history of its own
		other.git("commit", "-q", "--amend", "-m", "other 1");
		for (GitFixture subtree : List.of(library, other)) {
			String name = subtree.dir.getFileName().toString();
			repo.run(new SubtreeAddOperation(new DataSourceImpl(repo.repository, RepoPath.fromRelative(name)), RemoteUri.fromString(subtree.dir.toString()),
					new GitRemoteName(name), GitRef.MASTER, false));
		}
		other.commit("a.txt", "b\n", "other 2");
		repo.git("fetch", "-q", "other");
		GitRef fetched = GitRef.remote("other", "master");
		List<Operation> scheduled = new ArrayList<>();
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			LocalGitRepository handle = environment.getRepositoryHandle();
			List<CommitId> roots = new ArrayList<>();
			for (String ref : new String[]{"master", fetched.getFullName()}) {
				roots.add(CommitId.fromNonNullId(ObjectId.fromString(repo.git("rev-parse", ref))));
			}
			FileRevision graph = LogGraphWalk.build(repo.repository, handle, RepoPath.ROOT, roots, true, RefDatabase.load(handle.getGitRepo(), false), roots.get(0),
					null, null, false, ProgressMonitor.NONE);
			LogCommit row = graph.getNodes().stream().filter(c -> c.getSubject().equals("other 2")).findFirst().orElseThrow();
			GitBranchNode branch = new GitBranchNode(new ObjectRefPair(row.getCommitId(), fetched), row.getInfo(), null, null, null, false, false, false,
					row.getBranchStatus(), null);
			FileNode root = FileNode.create(repo.dir, handle, handle.getIndexState(), environment.getConnection(), null);
			List<GitBranchNode> none = List.of();
			BranchSelection selected = new BranchSelectionState(root, List.of(branch), null, null, none, none, none, none, none, none,
					false, false, false, false, false, false, false, false, true);
			FileTree tree = BranchDeleteTagTest.stub(FileTree.class, Map.of("schedule", args -> scheduled.add((Operation) args[0])));
			RepoView view = BranchDeleteTagTest.stub(RepoView.class, Map.of("getFileTree", args -> tree, "getDialogParent", args -> (DialogParent) () -> null));
			display.asyncExec(() -> PreferencesTest.find(display.getActiveShell(), Button.class, "Merge").notifyListeners(SWT.Selection, null));
			new SubtreeMergeAction(view).perform(BranchDeleteTagTest.stub(BranchStatusHolder.class, Map.of("getFileNode", args -> root, "getBranchInfo", args -> selected)));
		}
		repo.run(scheduled.get(0));
		assertEquals("other/a.txt", repo.git("diff", "--name-only", "HEAD^", "HEAD"));
	}

	/** The project window lists the changed files of a repository whose submodule sits in a subfolder. */
	@Test
	void theProjectWindowListsTheFilesBesideASubmoduleInASubfolder() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		repo.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", library.dir.toString(), "lib/sub");
		repo.git("commit", "-q", "-m", "submodule");
		Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
		Files.writeString(repo.dir.resolve("b.txt"), "staged\n");
		repo.git("add", "b.txt");
		Files.writeString(repo.dir.resolve("new.txt"), "new\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			List<String> expected = List.of("a.txt | .", "b.txt | .", "new.txt | .");
			MainWindowTest.dispatchUntil(display, () -> MainWindowTest.rows(window.getShell(), "Name").equals(expected), System.currentTimeMillis() + 30_000);
			assertEquals(expected, MainWindowTest.rows(window.getShell(), "Name"));
			window.getShell().dispose();
			// the pass that new submodules bring ("refreshing everything") scans the files again, into a new tree
			assertTrue(PathSpec.of(List.of(new PathChange(RepoPath.ROOT, ChangeKind.SUBMODULE))).covers(RepoPath.fromRelative("a.txt")));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Remote > Submodule > Deinit of the main window is enabled for an initialized submodule selected in the Files view. */
	@Test
	void deinitIsEnabledForAnInitializedSubmodule() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		repo.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", library.dir.toString(), "lib");
		repo.git("commit", "-q", "-m", "submodule");
		// a commit of its own in the submodule lists it as modified in the Files view
		repo.git("-C", "lib", "-c", "user.name=Tester", "-c", "user.email=tester@example.com", "commit", "-q", "--allow-empty", "-m", "new");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			ActionBase deinit = window.getShownLog().actions.getPanelMap().getAction(CommandIds.submoduleDeinit);
			window.getShownLog().showWorkingTree(List.of());
			MainWindowTest.dispatchUntil(display, () -> MainWindowTest.rows(window.getShell(), "Name").contains("lib | Modified"), end);
			// the submodule clicked in the Files tab as a person clicks it: the table takes the focus, the row is selected
			for (CTabFolder tabs : MainWindowTest.widgets(window.getShell(), CTabFolder.class)) {
				Arrays.stream(tabs.getItems()).filter(item -> item.getText().equals("Files")).forEach(tabs::setSelection);
			}
			Table files = MainWindowTest.widgets(window.getShell(), Table.class).stream().filter(t -> t.isVisible() && t.getItemCount() == 1 && t.getItem(0).getText().equals("lib")).findFirst().orElseThrow();
			window.getShell().forceActive();
			files.forceFocus();
			files.notifyListeners(SWT.FocusIn, new Event());
			files.setSelection(0);
			files.notifyListeners(SWT.Selection, new Event());
			MainWindowTest.dispatchUntil(display, deinit::isEnabled, end);
			assertTrue(deinit.isEnabled());
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Local > Commit... of the main window with a new commit of the submodule staged: the dialog's Commit commits it. */
	@Test
	void commitsTheStagedCommitOfASubmodule() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		// a commit of the library's own, which the main repository does not have
		library.commit("b.txt", "b\n", "second");
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		repo.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", library.dir.toString(), "lib");
		repo.git("commit", "-q", "-m", "submodule");
		repo.git("-C", "lib", "-c", "user.name=Tester", "-c", "user.email=tester@example.com", "commit", "-q", "--allow-empty", "-m", "new");
		repo.git("add", "lib");
		String first = repo.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
			Files.writeString(repo.dir.resolve(".git/NORTEREX_PENDING_MESSAGE"), "lib updated");
			MainWindowTest.press(display, end, "Commit");
			window.getShownLog().actions.getActionMap().getAction(CommandIds.commit).invoke();
			MainWindowTest.dispatchUntil(display, () -> !PullPushTest.readRef(repo.dir.resolve(".git/refs/heads/master")).equals(first), end);
			assertEquals(repo.git("-C", "lib", "rev-parse", "HEAD"), repo.git("rev-parse", "HEAD:lib"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The project window lists a submodule among its unchanged files; Remote > Submodule > Deinit on it, confirmed, deinitializes it. */
	@Test
	void theProjectWindowDeinitsTheSubmoduleSelectedInItsFiles() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		repo.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", library.dir.toString(), "lib");
		repo.git("commit", "-q", "-m", "submodule");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			ActionContext actions = ((RepositoryTab) window.getView()).toolbarContext.getContext();
			actions.getAction(CommandIds.viewUnchanged).perform();
			MainWindowTest.dispatchUntil(display, () -> MainWindowTest.rows(window.getShell(), "Name").contains("lib | ."), end);
			Table files = MainWindowTest.widgets(window.getShell(), Table.class).get(0);
			files.setSelection(Arrays.stream(files.getItems()).map(item -> item.getText(0)).toList().indexOf("lib"));
			files.notifyListeners(SWT.FocusIn, new Event());
			files.notifyListeners(SWT.Selection, new Event());
			ActionBase deinit = actions.getAction(CommandIds.submoduleDeinit);
			MainWindowTest.dispatchUntil(display, deinit::isEnabled, end);
			PreferencesTest.once(display, end, "Deinit Submodule", dialog -> PreferencesTest.find(dialog, Button.class, "Deinit").notifyListeners(SWT.Selection, null));
			deinit.perform();
			// the submodule uninitialized, as git tells it with a leading '-'
			java.util.function.BooleanSupplier uninitialized = () -> {
				try {
					return repo.git("submodule", "status").startsWith("-");
				} catch (Exception e) {
					return false;
				}
			};
			MainWindowTest.dispatchUntil(display, uninitialized, end);
			assertTrue(uninitialized.getAsBoolean(), repo.git("submodule", "status"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Remote > Submodule > Add... of the project window: its path page shows each field beside its label. */
	@Test
	void theProjectWindowsAddSubmoduleShowsEachFieldBesideItsLabel() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			ActionBase add = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.submoduleRegister);
			MainWindowTest.dispatchUntil(display, add::isEnabled, end);
			add.perform();
			Shell wizard = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals("Add Submodule")).findFirst().orElseThrow();
			MainWindowTest.widgets(wizard, Combo.class).get(0).setText(library.dir.toString());
			PreferencesTest.find(wizard, Button.class, "Next >").notifyListeners(SWT.Selection, null);
			// the path page, once the library's refs are read and the wizard laid out
			MainWindowTest.dispatchUntil(display, () -> besideItsField(wizard, "Local Path:") && besideItsField(wizard, "URL:"), end);
			assertTrue(besideItsField(wizard, "Local Path:"), "Local Path");
			assertTrue(besideItsField(wizard, "URL:"), "URL");
			wizard.close();
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Remote > Subtree > Split... of the project window: of the branches tracking the subtree's branch, the one chosen in the field shown beside its label below Prefix is split into. */
	@Test
	void theProjectWindowSplitsIntoTheBranchOfItsVisibleField() throws Exception {
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		// a history of its own
		library.git("commit", "-q", "--amend", "-m", "library 1");
		repo.run(new SubtreeAddOperation(new DataSourceImpl(repo.repository, RepoPath.fromRelative("lib")), RemoteUri.fromString(library.dir.toString()),
				new GitRemoteName("library"), GitRef.MASTER, false));
		// two branches tracking the subtree's remote branch, offered in the field; a change of lib/ to split
		repo.git("branch", "--track", "out1", "library/master");
		repo.git("branch", "--track", "split", "library/master");
		Files.writeString(repo.dir.resolve("lib/changed.txt"), "changed");
		repo.git("add", ".");
		repo.git("commit", "-q", "-m", "lib changed");
		String libraryHead = library.git("rev-parse", "HEAD");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			Display display = MainWindowTest.display();
			long end = System.currentTimeMillis() + 30_000;
			EmptyWindow window = PullPushTest.projectWindow(display, repo);
			MainWindowTest.dispatchUntil(display, () -> PullPushTest.branchRows(window.getShell()).contains("library"), end);
			Tree branches = MainWindowTest.widgets(window.getShell(), Tree.class).get(1);
			TreeItem remote = Arrays.stream(branches.getItems()).filter(item -> item.getText().equals("library")).findFirst().orElseThrow();
			branches.setSelection(remote.getItem(0));
			branches.notifyListeners(SWT.FocusIn, new Event());
			branches.notifyListeners(SWT.Selection, new Event());
			ActionBase split = ((RepositoryTab) window.getView()).toolbarContext.getContext().getAction(CommandIds.subtreeSplit);
			MainWindowTest.dispatchUntil(display, split::isEnabled, end);
			boolean[] visible = new boolean[1], listed = new boolean[1];
			PreferencesTest.once(display, end, "Subtree Split", dialog -> {
				Combo branch = MainWindowTest.widgets(dialog, Combo.class).get(0);
				Rectangle prefix = MainWindowTest.widgets(dialog, Text.class).get(0).getBounds();
				visible[0] = besideItsField(dialog, "Subtree-Branch to update:") && branch.getBounds().y >= prefix.y + prefix.height;
				listed[0] = Arrays.asList(branch.getItems()).indexOf("split") >= 0;
				branch.select(Arrays.asList(branch.getItems()).indexOf("split"));
				branch.notifyListeners(SWT.Selection, new Event());
				branch.notifyListeners(SWT.Modify, new Event());
				PreferencesTest.find(dialog, Button.class, listed[0] ? "OK" : "Cancel").notifyListeners(SWT.Selection, null);
			});
			split.perform();
			MainWindowTest.dispatchUntil(display, () -> listed[0] || display.getShells().length == 1, end);
			assertTrue(listed[0], "the branches tracking the subtree's branch listed in the field");
			java.util.function.Supplier<String> splitBranch = () -> {
				try {
					return repo.git("for-each-ref", "--format=%(objectname)", "refs/heads/split");
				} catch (Exception e) {
					return "";
				}
			};
			MainWindowTest.dispatchUntil(display, () -> !libraryHead.equals(splitBranch.get()), end);
			assertTrue(visible[0], "the branch field beside its label, below Prefix");
			assertEquals(libraryHead, repo.git("rev-parse", "refs/heads/split^"));
			assertEquals(libraryHead, repo.git("rev-parse", "refs/heads/out1"));
			window.getShell().dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The label with the text and the field made after it: the label shown left of the field, on its row. */
	private static boolean besideItsField(Shell shell, String text) {
		Label label = MainWindowTest.widgets(shell, Label.class).stream().filter(l -> l.getText().equals(text)).findFirst().orElseThrow();
		List<Control> siblings = Arrays.asList(label.getParent().getChildren());
		Control field = siblings.get(siblings.indexOf(label) + 1);
		Rectangle l = shell.getDisplay().map(label.getParent(), null, label.getBounds());
		Rectangle f = shell.getDisplay().map(field.getParent(), null, field.getBounds());
		return label.isVisible() && field.isVisible() && l.width > 0 && f.width > 0 && l.x + l.width <= f.x && l.y < f.y + f.height && f.y < l.y + l.height;
	}

	@Test
	void theSubtreeWizardBlocksAnEmptyPath() throws Exception {
		final Display display = MainWindowTest.display();
		GitFixture library = new GitFixture(Files.createDirectory(dir.resolve("library")));
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("main")));
		RepositoryConfig config;
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			config = RepositoryConfig.loadFromRepository(environment.getRepositoryHandle(), environment.getConnection());
		}
		SubtreeAddAction wizard = new SubtreeAddAction(new DataSourceImpl(repo.repository, RepoPath.ROOT), new RemoteNameInput(config), REPOSITORY_PAGE, () -> null);
		wizard.open(DialogResultHandler.NONE);
		wizard.onRefsLoaded(library.dir, List.of());
		while (display.readAndDispatch()) {
		}
		findText(wizard.getShell(), "library").setText("");
		wizard.handleAction(WizardBase.FINISH);
		assertFalse(wizard.isDisposed());
		assertNull(wizard.getOperation());
		wizard.close(-1);
	}

	/** The repository page comes first; the chosen local repository brings the path page. */
	private static final ConfirmPage REPOSITORY_PAGE = (message, git, svn, w) -> w.addPage(new PageBase("Repository", w) {
		@Override
		public Control createControl(Composite parent) {
			return new Composite(parent, SWT.NONE);
		}
	});

	private static Text findText(Control control, String text) {
		if (control instanceof Text && text.equals(((Text) control).getText())) {
			return (Text) control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Text found = findText(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
