package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Conflict Solver's sides: the files the conflict solver operation exports (ours, theirs, the
 * working tree file, the base), set up as AbstractFileCompare hands them to the solver window,
 * show ours on the left, theirs on the right and the working tree file as the result it saves.
 */
class ConflictSolverSidesTest {

    private static final LocalContent UTF8 = new LocalContent() {
        @Override
        public String getEncoding() {
            return "UTF-8";
        }

        @Override
        public Reader createReader(InputStream stream) {
            return new InputStreamReader(stream, StandardCharsets.UTF_8);
        }

        @Override
        public Writer createWriter(OutputStream stream) {
            return new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        }
    };

    @Test
    void solverShowsBothSidesAndSavesTheWorkingTreeFile(@TempDir Path dir) throws Exception {
        final Path ours = Files.writeString(dir.resolve("ours"), "main\n");
        final Path theirs = Files.writeString(dir.resolve("theirs"), "side\n");
        final Path base = Files.writeString(dir.resolve("base"), "conflict-base\n");
        final Path workTree = Files.writeString(dir.resolve("conf.txt"), "<<<<<<< HEAD\nmain\n=======\nside\n>>>>>>> side\n");
        // As the first commit's ConflictSolverOperation passes them.
        final ConflictFiles files = new ConflictFiles(DataSourceImpl.of(dir, RepoPath.fromRelative("conf.txt")), ours, "Local", theirs, "Remote",
                                                      workTree, "Working Tree", base, false);
        // As the first commit's AbstractFileCompare.solveConflict sets them up.
        final ConflictFileSet set = new ConflictFileSet(files.getLeftPath(), files.getLeftRevision(), files.getBasePath(), files.getBaseRevision(),
                                                        files.getRightPath(), files.getRightRevision(), files.getMergedPath(), UTF8, UTF8, UTF8, UTF8, files.isSwapped());
        final ConflictSource source = (ConflictSource) ToolPanelBase.createConflictSource(set, true).first;

        assertEquals("main\n", source.readLeft());
        assertEquals("side\n", source.readRight());
        assertEquals(Files.readString(workTree), source.readResult());

        source.writeResult("side\n");
        assertEquals("side\n", Files.readString(workTree));
        assertEquals("conflict-base\n", Files.readString(base));
    }

    /** The Resolve answer after saving marks the file resolved in a Git repository: its result is staged. */
    @Test
    void resolveStagesTheSolvedFile(@TempDir Path dir) throws Exception {
        final GitFixture fixture = new GitFixture(dir);
        fixture.git("checkout", "-q", "-b", "side");
        fixture.commit("a.txt", "side\n", "side");
        fixture.git("checkout", "-q", "master");
        fixture.commit("a.txt", "main\n", "main");
        // the merge stops on the conflict
        new ProcessBuilder("git", "-C", dir.toString(), "merge", "side").start().waitFor();
        assertEquals("UU a.txt", fixture.git("status", "--porcelain"));
        Files.writeString(dir.resolve("a.txt"), "side\n");

        new MarkResolvedOperation(List.of(new DataSourceImpl(fixture.repository, RepoPath.fromRelative("a.txt"))))
                .execute((Object) fixture.environments, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
        assertEquals("M  a.txt", fixture.git("status", "--porcelain"));
    }

    /**
     * The Conflict Solver's sides of a rebase conflict follow "Swap 'ours' and 'theirs' on Rebase
     * conflicts" (on: the rebased commit's side as Local on the left), those of a merge conflict not.
     */
    @Test
    void rebaseConflictSidesFollowTheSwapOption(@TempDir Path dir) throws Exception {
        final GitFixture fixture = new GitFixture(dir);
        fixture.git("checkout", "-q", "-b", "side");
        fixture.commit("a.txt", "side\n", "side");
        fixture.git("checkout", "-q", "master");
        fixture.commit("a.txt", "main\n", "main");
        final ConflictSettings settings = new ConflictSettings(PreferenceStoreFactory.create());
        MergeSides.setSwapOnRebase(settings::isSwapOursTheirsOnRebase);
        new ProcessBuilder("git", "-C", dir.toString(), "merge", "side").start().waitFor();
        for (boolean swap : new boolean[] { false, true }) {
            settings.setSwapOursTheirsOnRebase(swap);
            assertEquals("main\n Local Remote", solverSides(fixture));
        }
        fixture.git("merge", "--abort");
        fixture.git("checkout", "-q", "side");
        new ProcessBuilder("git", "-C", dir.toString(), "rebase", "master").start().waitFor();
        settings.setSwapOursTheirsOnRebase(false);
        assertEquals("main\n Upstream Rebased Commit", solverSides(fixture));
        settings.setSwapOursTheirsOnRebase(true);
        assertEquals("side\n Local Upstream", solverSides(fixture));
    }

    /**
     * A rebase stopped on a conflict, "Swap 'ours' and 'theirs' on Rebase conflicts" on: the main window's
     * Conflict Solver shows the rebased commit's text on the left, and Take Left puts that text into the result.
     */
    @Test
    void takeLeftOfASwappedRebaseConflictTakesTheLeftPanesText(@TempDir Path dir) throws Exception {
        final Display display = MainWindowTest.display();
        final String userHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.resolve("home").toString());
        try {
            final GitFixture repo = new GitFixture(Files.createDirectories(dir.resolve("repo")));
            repo.git("checkout", "-q", "-b", "side");
            repo.commit("a.txt", "side\n", "side");
            repo.git("checkout", "-q", "master");
            repo.commit("a.txt", "main\n", "main");
            repo.git("checkout", "-q", "side");
            new ProcessBuilder("git", "-C", repo.dir.toString(), "rebase", "master").start().waitFor();
            final ConflictSettings settings = new ConflictSettings(PreferenceStoreFactory.create());
            settings.setSwapOursTheirsOnRebase(true);
            MergeSides.setSwapOnRebase(settings::isSwapOursTheirsOnRebase);
            final long end = System.currentTimeMillis() + 30_000;
            final LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
            MainWindowTest.dispatchUntil(display, () -> MainWindowTest.rows(window.getShell(), "State").contains("conflicting | a.txt"), end);
            // a.txt clicked in the window's changes list, then File > Conflict Solver
            final Table changes = window.changesView.table;
            window.getShell().forceActive();
            changes.forceFocus();
            changes.notifyListeners(SWT.FocusIn, new Event());
            changes.setSelection(Arrays.stream(changes.getItems()).filter(i -> i.getText(1).equals("a.txt")).findFirst().orElseThrow());
            changes.notifyListeners(SWT.Selection, new Event());
            final ActionBase solve = window.getShownLog().actions.getPanelMap().getAction(CommandIds.conflictSolver);
            MainWindowTest.dispatchUntil(display, solve::isEnabled, end);
            solve.invoke();
            final Supplier<Shell> solver = () -> Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals("[a.txt] - Conflict Solver")).findFirst().orElse(null);
            MainWindowTest.dispatchUntil(display, () -> solver.get() != null, end);
            final List<StyledText> panes = MainWindowTest.widgets(solver.get(), StyledText.class);
            assertEquals("side\n", panes.get(0).getText());
            panes.get(1).setCaretOffset(0);
            MainWindowTest.widgets(solver.get(), Button.class).stream().filter(b -> b.getText().equals("Take Left")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            assertEquals("side\n", panes.get(1).getText());
            solver.get().dispose();
            window.getShell().dispose();
        } finally {
            MergeSides.setSwapOnRebase(() -> false);
            System.setProperty("user.home", userHome);
        }
    }

    /** The left side's text, the left and the right label (ConflictFiles' second side) the Conflict Solver of a.txt is opened with. */
    private static String solverSides(GitFixture fixture) throws Exception {
        final ConflictFiles[] shown = new ConflictFiles[1];
        final ConflictSolveHandler solver = new ConflictSolveHandler() {
            public boolean isAvailable() {
                return false;
            }

            public boolean isSupported(String fileName) {
                return false;
            }

            public Result solveConflict(DataSource file, ConflictFiles files, OperationHost host, DialogParent parent) {
                shown[0] = files;
                return null;
            }
        };
        try (RepositoryClientEnvironment env = fixture.environments.createClientEnvironment(fixture.repository)) {
            ConflictSolverOperation.openSolver(new DataSourceImpl(fixture.repository, RepoPath.fromRelative("a.txt")), env, solver, null, null);
        }
        return Files.readString(shown[0].getLeftPath()) + " " + shown[0].getLeftRevision() + " " + shown[0].getBaseRevision();
    }
}
