package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded state of a log: the repository and its state, the commits between base and head,
 * the refs and labels shown, and the graph built from them.
 */
public interface DiffContext {

    /** The repository the log is of. */
    @NotNull
    RootedRepository getRepository();

    @Nullable
    CommitId getUpstreamCommit();

    @NotNull
    List getCommits();

    @NotNull
    SettingsView getSettings();

    /** How the commits of the log are shown. */
    @NotNull
    RebaseOptions getOptions();

    @NotNull
    RepositoryFacade getConfig();

    @Nullable
    CommitId getBaseCommit();

    @Nullable
    CommitId getHeadCommit();

    @Nullable
    RefFilter getFilter();

    @NotNull
    Map getLabels();

    @NotNull
    RefTable getRefs();

    @NotNull
    RebaseSessionState getState();

    @Nullable
    BranchState getMergeInfo();

    @NotNull
    FileNode getRepoState();

    /** The branch HEAD is on in the repository of the log; null while HEAD is detached. */
    @Nullable
    default GitRef getHeadRef() {
        return getRepoState().getHeadRef();
    }

    /** Whether the last run failed. */
    boolean hasFailure();

    int getStepCount();

    /** The graph state of the last run. */
    @NotNull
    FileRevision getLogState();

    @Nullable
    GraphContext getResultCache();

    @Nullable
    TrackingState getAuxState();

    @NotNull
    RunContext getRunContext();

    /** The log graph of the loaded commits. */
    @NotNull
    GraphModel toLogStateView();

    /** The branch HEAD was on when the log was loaded; null while HEAD was detached. */
    @Nullable
    default GitRef getBranch() {
        return getRepoState().getCurrentBranch();
    }

    /** The state of the tree when the log was loaded, as a {@link TreeSnapshot} without ref tells it. */
    @NotNull
    default TreeId getTreeId() {
        return new TreeId(getRepoState().getHeadCommit(), null);
    }

    /** The commits of MERGE_HEAD (and ORIG_HEAD) when the log was loaded. */
    @NotNull
    default List getHeadRefs() {
        return getRepoState().getMergeHeads();
    }

    /** The commits the refs of the log point to, each with its refs; see {@link ReviewContext#snapshot}. */
    @NotNull
    default CommitMap getCommitMap() {
        return ReviewContext.commitMapOf(getRefs());
    }

    /** The refs of the repository, each with the commit it points to. */
    @NotNull
    default Map<GitRef, CommitId> getRefMap() {
        final RefDatabase refs = getConfig().getRefStore();
        final Map<GitRef, CommitId> map = new HashMap<>();
        for (GitRef name : refs.getRefNames()) {
            map.put(name, refs.getCommit(name));
        }
        return map;
    }
}
