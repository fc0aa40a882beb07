package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A loaded log of a repository path: the commit graph with the context its rows are compared in.
 */
public class ReviewContext {
    @NotNull
    private final FileNode fileNode;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileModeInfo mode;
    private final boolean onlyHead;
    @NotNull
    private final DiffContext diffContext;
    @NotNull
    private final FileRevision graph;

    /**
     * @param mode     the kind of entry the path is (TREE for the log of a directory)
     * @param onlyHead the log shows only the commits reachable from HEAD
     */
    public ReviewContext(@NotNull FileNode fileNode, @NotNull RepoPath path, @NotNull FileModeInfo mode, boolean onlyHead,
                         @NotNull DiffContext diffContext, @NotNull FileRevision graph) {
        this.fileNode = fileNode;
        this.path = path;
        this.mode = mode;
        this.onlyHead = onlyHead;
        this.diffContext = diffContext;
        this.graph = graph;
    }

    /** The repository the log is of. */
    @NotNull
    public FileNode getFileNode() {
        return fileNode;
    }

    /** The path the log is limited to; the root for a log of the whole repository. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The kind of entry the path is; DEFAULT for the log of the whole repository. */
    @NotNull
    public FileModeInfo getMode() {
        return mode;
    }

    public boolean isOnlyHead() {
        return onlyHead;
    }

    @NotNull
    public DiffContext getDiffContext() {
        return diffContext;
    }

    @NotNull
    public FileRevision getGraph() {
        return graph;
    }
}
