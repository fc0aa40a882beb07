/*
 * Compares two files that may live in different repositories, each read from HEAD or from the
 * working tree. loadSide opens and closes its own client environment per side, so the two sides
 * never share one. A HEAD side is exported by CompareJob.exportRevision and labelled " (HEAD)",
 * while a working-tree side uses the file on disk and gets a FileContent over it. execute joins
 * both titles into the comparison title and returns whatever compareFiles returns, including null.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WorkingTreeCompareJob extends AbstractJob {
    private final DataSource left;
    private final DataSource right;
    private final CompareHandler repository;
    private final boolean leftFromHead;
    private final boolean rightFromHead;
    private final ClientEnvironmentFactory environmentFactory;
    private final DialogParent context;

    public WorkingTreeCompareJob(DataSource left, boolean leftFromHead, DataSource right, boolean rightFromHead, CompareHandler repository, ClientEnvironmentFactory environmentFactory, DialogParent dialogParent) {
        this.left = left;
        this.right = right;
        this.repository = repository;
        this.leftFromHead = leftFromHead;
        this.rightFromHead = rightFromHead;
        this.environmentFactory = environmentFactory;
        this.context = dialogParent;
    }

    @Override
    @Nullable
    protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        LOG.info("Compare Working Tree vs. Working Tree " + this.left + " - " + this.right);
        // The supportsFile answer reaches exportRevision as escapeBrokenUnicode and is unused for
        // working-tree sides.
        ControlPair leftSide = loadSide(this.left, this.leftFromHead, this.repository.supportsFile(this.left.getPathName()), this.repository, this.environmentFactory);
        ControlPair rightSide = loadSide(this.right, this.rightFromHead, this.repository.supportsFile(this.right.getPathName()), this.repository, this.environmentFactory);
        // For a HEAD side and a working-tree side this gives e.g. "[src/a.txt (HEAD)] -
        // [lib/b.txt]".
        String title = "[" + (String)leftSide.second + "] - [" + (String)rightSide.second + "]";
        return this.repository.compareFiles((CompareSide)leftSide.first, (CompareSide)rightSide.first, title, true, this.context);
    }

    private static ControlPair loadSide(DataSource filePath, boolean head, boolean hidden, CompareHandler repository, ClientEnvironmentFactory environmentFactory) throws OperationFailedException {
        RootedRepository ctx = filePath.getContext();
        RepoPath file = filePath.getPath();

        try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(ctx)) {
            Path filepath;
            if (head) {
                // isCompareHead false means a file absent from HEAD gives an unwritten path
                // instead of an error; no date format is passed.
                filepath = CompareJob.exportRevision(file, TreeRef.HEAD, false, environment, null, hidden);
            } else {
                filepath = filePath.getContext().resolve(file);
                // A missing path passes this check; only an existing non-regular file, such as a
                // directory, is rejected.
                if (Files.exists(filepath) && !Files.isRegularFile(filepath)) {
                    throw new OperationFailedException("Only files can be compared.", "But '" + FileNameStrings.toDisplayString(filepath) + "' is no file.");
                }
            }

            LocalContent blameQueue = repository.getFileState(filePath, true);
            FileContent fileContent;
            String title;
            if (head) {
                fileContent = null;
                title = file.getUnrootedPath() + " (HEAD)";
            } else {
                fileContent = new FileContent(filepath, blameQueue, blameQueue);
                title = file.getUnrootedPath();
            }

            SideContent info = SideContent.create(file.getName(), filepath, title, fileContent, blameQueue, environment, filePath, null);
            // first holds the SideContent and second the title, read back with casts in execute.
            return new ControlPair(info, title);
        }
    }
}
