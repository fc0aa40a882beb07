/*
 * Writes the base, ours and theirs index stages of a conflicted path to temporary files and hands
 * them to a ConflictSolveHandler, together with side labels and the working tree path. execute
 * opens a client environment for the conflict's repository and closes it once the solver call
 * returns. openSolverSafely turns IOExceptions into OperationFailedException. run is the
 * ExecuteCallback entry point and casts its client to ClientEnvironmentFactory.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoUtils;

public final class ConflictSolverOperation implements ExecuteCallback {
    private final OperationHost context;
    private final ConflictSolveHandler solverFactory;
    private final DataSource conflict;

    @Nullable
    public static Result openSolver(@NotNull final DataSource conflict, @NotNull final RepositoryClientEnvironment env, @NotNull final ConflictSolveHandler solverFactory, @NotNull final OperationHost context, @NotNull final DialogParent parent) throws IOException, OperationFailedException {
        final RepoPath repoPath = conflict.getRepoPath();

        final IndexAccess indexAccess = env.getIndexAccess(Integer.valueOf(3));

        // disableFilter is passed through to indexAccess.read. It is true when the raw-files flag
        // is on or the handler supports the conflict's display name.
        final boolean disableFilter = Flags.RAW_CONFLICT_FILES.isEnabled() || solverFactory.isSupported(conflict.getDisplayName());
        // save to temporary files for the conflict solver
        final Path baseFile = createStageFile(repoPath, IndexStage.BASE, indexAccess, disableFilter);
        Path oursFile = createStageFile(repoPath, IndexStage.OURS, indexAccess, disableFilter);
        Path theirsFile = createStageFile(repoPath, IndexStage.THEIRS, indexAccess, disableFilter);

        final MergeSides sides = MergeSides.create(solverFactory.isAvailable(), env);
        final String sideLocal = sides.localLabel(false);
        final String sideRemote = sides.remoteLabel(false);

        // When the sides are swapped, the ours and theirs files are exchanged before being paired
        // with the local and remote labels. The base file stays in place, and isSwapped is also
        // passed on to ConflictFiles.
        if (sides.isSwapped()) {
            final Path swap = oursFile;
            oursFile = theirsFile;
            theirsFile = swap;
        }

        // Returns whatever the handler returns, which may be null.
        return solverFactory.solveConflict(
                conflict,
                new ConflictFiles(
                        conflict,
                        oursFile, sideLocal,
                        theirsFile, sideRemote,
                        conflict.getLocalPath(), "Working Tree",
                        baseFile, sides.isSwapped()
                ),
                context, parent
        );
    }

    @Nullable
    public static Result openSolverSafely(@NotNull final DataSource conflict, @NotNull final RepositoryClientEnvironment env, @NotNull final ConflictSolveHandler solverFactory, @NotNull final OperationHost context, @NotNull final DialogParent parent) throws OperationFailedException {
        try {
            // IOExceptions from writing stage files or opening the solver come out as a single
            // OperationFailedException that names the display name.
            return openSolver(conflict, env, solverFactory, context, parent);
        } catch (IOException e) {
            // IOExceptions are wrapped, so callers only deal with OperationFailedException.
            throw new OperationFailedException("Could not open Conflict Solver for '" + conflict.getDisplayName() + "'.", e);
        }
    }

    public ConflictSolverOperation(@NotNull final DataSource conflict, @NotNull final OperationHost context, @NotNull final ConflictSolveHandler solverFactory) {
        this.conflict = conflict;
        this.context = context;
        this.solverFactory = solverFactory;
    }

    public Result execute(@NotNull final ClientEnvironmentFactory client, @NotNull final ProgressDisplay commitOptions, @NotNull final ProgressMonitor progressMonitor, @NotNull final DialogParent parent) throws OperationFailedException {
        LOGGER.info("Conflict Solver " + this.conflict);
        // try-with-resources closes the environment after the solver call, including when an
        // OperationFailedException propagates.
        try (RepositoryClientEnvironment env = client.createClientEnvironment(this.conflict.getRepository())) {
            return openSolverSafely(this.conflict, env, this.solverFactory, this.context, parent);
        }
    }

    /**
     * Builds the temp file name from the path name split at its last dot. For "Main.java" the
     * arguments are "conflict-solver", "Main-<label>-" and ".java". A name with no dot, or with
     * only a leading dot such as ".gitignore", keeps the whole name as the base and gets an empty
     * suffix.
     */
    @NotNull
    private static Path createStageFile(final RepoPath repoPath, final IndexStage stage, final IndexAccess indexAccess, final boolean disableFilter) throws OperationFailedException {
        try {
            String fileName = repoPath.getName();
            int l = fileName.lastIndexOf('.');
            // A dot at index 0 is treated as no extension, so the suffix is never the entire name.
            if (l == 0) {
                l = -1;
            }

            String prefix = "conflict-solver";
            String basename = l > 0 ? fileName.substring(0, l) : fileName;
            String stageSuffix = "-" + stage.getLabel() + "-";
            String suffix = l > 0 ? fileName.substring(l) : "";

            final Path file = TempDirectory.createTempFile(prefix, basename + stageSuffix, suffix);
            // When the stage has no entry, the file is still created and returned, but empty.
            if (indexAccess.hasEntry(repoPath, stage)) {
                try (final OutputStream stream = Files.newOutputStream(file)) {
                    indexAccess.read(repoPath, stage, disableFilter, input -> {
                        IoUtils.copy(input, stream);
                        return null;
                    });
                }
            }

            // Registered for deletion on exit whether or not content was written; the path is
            // returned either way.
            IoUtils.deleteOnExit(file, LOGGER);

            return file;
        } catch (IOException e) {
            throw new OperationFailedException("Could not fetch stage '" + stage + "' for '" + repoPath + "'.", e);
        }
    }

    @Override
    public Result run(@NotNull final Object client, @NotNull final ProgressDisplay commitOptions, @NotNull final ProgressMonitor progressMonitor, @NotNull final DialogParent parent) throws OperationFailedException {
        return this.execute((ClientEnvironmentFactory) client, commitOptions, progressMonitor, parent);
    }
}
