package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a scan of a repository's working tree needs: the repository, its root directory, the Git
 * executable and the scan options; it also tells for a changed path whether it lies in an
 * administrative (.git) directory.
 */
public class ScanContext {

    @NotNull
    public final Path root;
    @Nullable
    private final LocalGitRepository repository;
    @Nullable
    private final CgGitExecutable executable;
    @Nullable
    private final ScanOptions options;
    @Nullable
    private FileStatusChecker checker;
    @Nullable
    private IgnoreCache ignores;

    public ScanContext(@NotNull LocalGitRepository repository, @NotNull CgGitExecutable executable, @NotNull ScanOptions options) {
        this.repository = repository;
        // getAdminDir holds the work tree, getWorkTreeDir the .git directory.
        this.root = repository.getAdminDir();
        this.executable = executable;
        this.options = options;
    }

    /** A context for a watched root alone, without repository; subclasses resolve its paths. */
    protected ScanContext(@NotNull Path root) {
        this.root = root;
        this.repository = null;
        this.executable = null;
        this.options = null;
    }

    @NotNull
    public Path getWorkTree() {
        return root;
    }

    /**
     * Fills the info for a path below the root: the path itself, and, for a path inside an
     * administrative directory that exists as a directory, the path relative to it and the root
     * of the working tree it belongs to. False when the path lies outside the root.
     */
    public boolean resolve(@NotNull RepoPath path, @NotNull PathInfo info) {
        info.clear();
        if (RepoPath.resolveInOrNull(root, path) == null) {
            return false;
        }
        info.adminPath = path;
        final String adminName = LocalGitRepository.DOT_GIT.getName();
        for (RepoPath prefix : PathFormatter.getPrefixes(path)) {
            if (!prefix.isRoot() && prefix.getName().equals(adminName)) {
                if (!prefix.equals(path) && Files.isDirectory(RepoPath.resolveIn(root, prefix))) {
                    info.nestedPath = path.relativizeOrThrow(prefix);
                    info.parentPath = prefix.requireParent();
                }
                break;
            }
        }
        return true;
    }

    /**
     * The entries of the index and of HEAD directly below the directory.
     */
    @NotNull
    public IndexEntry[] getIndexEntries(@NotNull RepoPath directory) {
        final IndexEntry node = getChecker().getIndexEntry(directory, true);
        return node != null ? node.getChildren() : new IndexEntry[0];
    }

    /**
     * Whether the index or HEAD has files below the path.
     */
    public boolean isIndexDirectory(@NotNull RepoPath path) {
        return getIndexEntries(path).length > 0;
    }

    /**
     * The file's entry with its working tree state and its index entry; a file that the index
     * lacks is unknown (untracked), one that the index or HEAD has and the disk lacks is missing.
     */
    @NotNull
    public FileEntry scanFile(@NotNull Path file, @NotNull RepoPath path) {
        final IndexEntry indexEntry = getChecker().getIndexEntry(path, true);
        final FileEntry entry = FileEntry.of(file, path);
        final WorkingTreeStatusType type = indexEntry != null && !Files.exists(file, LinkOption.NOFOLLOW_LINKS) ? WorkingTreeStatusType.MISSING
                : indexEntry == null || indexEntry.getIndexId() == null ? WorkingTreeStatusType.UNKNOWN
                : checker.getModification(indexEntry, new StatusEntryAdapter(entry) {
                    @Override
                    public ContentSource getContentSource() {
                        return StatusReaderFactory.forEntry(path, file, null, null);
                    }
                }, ProgressReporter.NEVER_CANCELLED) != null
                ? WorkingTreeStatusType.MODIFIED : WorkingTreeStatusType.UNCHANGED;
        return new FileEntry(file, path, null, null, new FileFlags(type), indexEntry);
    }

    /**
     * Whether the ignore rules of the working tree (.gitignore files, info/exclude and the user's
     * core.excludesFile) ignore the path.
     */
    public boolean isIgnored(@NotNull RepoPath path, boolean isDirectory) {
        try {
            if (ignores == null) {
                ignores = ScanResult.createIgnoreCache(Assertions.require(repository));
            }
            return ignores.isIgnored(path, isDirectory);
        } catch (IOException | OperationFailedException e) {
            throw new WrappedException(e);
        }
    }

    @NotNull
    private FileStatusChecker getChecker() {
        if (checker == null) {
            final LocalGitRepository repo = Assertions.require(repository);
            checker = FileStatusChecker.open(repo.getIndexState(), repo.getGitRepo(), repo.getFileSystem(), TimestampPrecision.DEFAULT);
        }
        return checker;
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
