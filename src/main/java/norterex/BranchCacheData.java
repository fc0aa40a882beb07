/*
 * Holds one snapshot of a repository path's ref state, commit store, selection, limits and current
 * commit graph. BranchCache fills it and changes its selection and graph fields under this
 * object's monitor. It is read through CacheView.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchCacheData implements CacheView {
    protected final RepositoryRoot paths;
    protected final CommentGraph store;
    protected final Set processed;
    final RefCollector refCollector;
    final LogSpec logSpec;
    protected CommitId headCommit;
    protected DirState refState;
    int generation;
    CommitFilter filter;
    /**
     * Changed in place by BranchCache.updateState; a null refSet makes buildGraph produce an empty
     * graph.
     */
    RefSet refSet;
    Set commitIds;
    CommitMatcher matcher;
    CommitList graph;
    /**
     * Bounds the topological index of the next build; it is replaced by the built graph's maximum
     * count after each completed build.
     */
    long limitTime;
    int count;

    BranchCacheData(RepositoryRoot paths, LogSpec logSpec) {
        this.store = CommentGraph.create();
        this.processed = new HashSet();
        this.refSet = RefSet.empty();
        this.commitIds = Collections.emptySet();
        this.paths = paths;
        this.logSpec = logSpec;
        this.refCollector = new RefCollector();
        // Starts with an empty graph, so getCommitList never returns null.
        this.graph = CommitList.create(this.paths);
    }

    @Override
    @Nullable
    public synchronized CommitFilter getFilter() {
        return this.filter;
    }

    @NotNull
    public CommitList getCommitList() {
        return this.graph;
    }

    @Override
    @NotNull
    public final RepositoryRoot getRepoPaths() {
        return this.paths;
    }

    @Override
    public final synchronized CommentGraph getStore() {
        return this.store;
    }

    @Override
    public final synchronized CommitId getHeadCommit() {
        return this.headCommit;
    }

    @Override
    @Nullable
    public final synchronized DirState getRefState() {
        return this.refState;
    }

    @Override
    public final synchronized int getRowCount() {
        return this.graph.getRowCount();
    }

    @Override
    public boolean isLoaded() {
        return this.matcher != null;
    }

    @Override
    @NotNull
    public GraphModel getGraph() {
        return this.getCommitList();
    }
}
