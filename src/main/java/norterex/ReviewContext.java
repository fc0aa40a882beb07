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
    private final boolean onlyHead;
    @NotNull
    private final DiffContext diffContext;
    @NotNull
    private final FileRevision graph;

    /**
     * @param onlyHead the log shows only the commits reachable from HEAD
     */
    public ReviewContext(@NotNull FileNode fileNode, @NotNull RepoPath path, boolean onlyHead,
                         @NotNull DiffContext diffContext, @NotNull FileRevision graph) {
        this.fileNode = fileNode;
        this.path = path;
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
