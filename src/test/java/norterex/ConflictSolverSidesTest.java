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
import java.util.List;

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
                                                      workTree, "Working Tree", base);
        // As the first commit's AbstractFileCompare.solveConflict sets them up.
        final ConflictFileSet set = new ConflictFileSet(files.getLeftPath(), files.getLeftRevision(), files.getBasePath(), files.getBaseRevision(),
                                                        files.getRightPath(), files.getRightRevision(), files.getMergedPath(), UTF8, UTF8, UTF8, UTF8);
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
                .execute((Object) fixture.environments, Output.NONE, ChangeListener5.NONE, CommitOptions2.NONE, ProgressMonitor.NONE);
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

    /** The left side's text, the left and the right label (ConflictFiles' second side) the Conflict Solver of a.txt is opened with. */
    private static String solverSides(GitFixture fixture) throws Exception {
        final ConflictFiles[] shown = new ConflictFiles[1];
        final MergeHandler2 solver = new MergeHandler2() {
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
