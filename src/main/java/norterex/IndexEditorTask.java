/*
 * Runs as a callback with a client environment: it writes the file's HEAD content and its
 * normal-stage Index content into temporary files, then asks the editor factory for an Index
 * Editor over those two files and the working tree file. All three sides share one GitTextFormat.
 * Saving is wired through the opener lambda, which schedules a SaveIndexOperation on the host tree
 * under the name "Save Index". Any IOException becomes an OperationFailedException naming the
 * file.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.common.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the Index Editor for one file: its HEAD and Index versions are copied to temporary files
 * next to the working tree file, and saving runs a SaveIndexOperation on the window's queue.
 */
final class IndexEditorTask implements ExecuteCallback<ClientEnvironmentFactory> {
    @NotNull
    private final DataSource file;
    @NotNull
    private final IndexEditorFactory editors;
    @NotNull
    private final FileTree host;

    IndexEditorTask(@NotNull DataSource file, @NotNull IndexEditorFactory editors, @NotNull FileTree host) {
        this.file = file;
        this.editors = editors;
        this.host = host;
    }

    @Nullable
    @Override
    public Result run(@NotNull ClientEnvironmentFactory factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,
                      @NotNull DialogParent parent) throws OperationFailedException {
        LOGGER.info("Index Editor " + file);
        // The environment is closed as run returns, after the content has been copied into the
        // temporary files.
        try (RepositoryClientEnvironment env = factory.createClientEnvironment(file.getRepository())) {
            final RepoPath path = file.getPath();
            final LocalGitRepository repository = env.getRepositoryHandle();
            final CommitId head = repository.resolveHead();
            // With no HEAD commit, headCommit is null and the head file is left empty.
            final GitCommitInfo headCommit = head != null ? repository.getCommit(head) : null;
            final IndexAccess index = env.getIndexAccess(null);

            // A file missing in HEAD or in the Index is shown as empty on that side.
            final Path headFile = createTempFile(path, "head");
            // The temporary file exists even when nothing is written to it, so the editor always
            // gets an existing path.
            if (headCommit != null) {
                try (OutputStream stream = Files.newOutputStream(headFile)) {
                    GitRepository.readFileOrNull(path, headCommit.getTreeId(), repository.getGitRepo(), input -> {
                        IoUtils.copy(input, stream);
                        return null;
                    });
                }
            }
            final Path indexFile = createTempFile(path, "index");
            // Only the normal stage is read; an entry that exists only in other stages leaves the
            // index file empty.
            if (index.hasEntry(path, IndexStage.NORMAL)) {
                try (OutputStream stream = Files.newOutputStream(indexFile)) {
                    index.read(path, IndexStage.NORMAL, false, input -> {
                        IoUtils.copy(input, stream);
                        return null;
                    });
                }
            }

            final GitTextFormat format = GitTextFormat.open(file, true, env.getGitExecutableHolder());
            // The same format is passed for HEAD, Index and working tree; the opener lambda hands
            // the saver and the two refresh flags to a SaveIndexOperation.
            return editors.createIndexEditor(file, path.getName(), headFile, indexFile, DataSource.workingFileOf(file),
                    format, format, format, null,
                    (refreshIndex, refreshWorkingTree, owner, saver) -> host.schedule(
                            new SaveIndexOperation(file, refreshIndex, refreshWorkingTree, saver), new TaskName("Save Index")));
        } catch (IOException e) {
            throw new OperationFailedException("Could not open the Index Editor for '" + file.getDisplayName() + "'.", e);
        }
    }

    @NotNull
    private static Path createTempFile(@NotNull RepoPath path, @NotNull String side) throws IOException {
        final String name = path.getName();
        // Splits the name at its last dot: "Main.java" gives prefix "Main-head-" and suffix
        // ".java", while "Makefile" and ".gitignore" keep the whole name in the prefix with an
        // empty suffix.
        int dot = name.lastIndexOf('.');
        // A leading dot as in ".gitignore" belongs to the name.
        if (dot == 0) {
            dot = -1;
        }
        final Path file = TempDirectory.createTempFile("index-editor", (dot > 0 ? name.substring(0, dot) : name) + "-" + side + "-",
                dot > 0 ? name.substring(dot) : "");
        // Each temporary file is registered for deletion when the JVM exits.
        IoUtils.deleteOnExit(file, LOGGER);
        return file;
    }
}
