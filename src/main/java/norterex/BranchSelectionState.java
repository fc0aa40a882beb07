/*
 * Holds a snapshot of a branches-tree selection: the constructor copies each list into an
 * unmodifiable list, and boolean flags record which categories are selected. BranchSelection
 * queries are answered from these copies. getSelectedItems concatenates them in a fixed order, and
 * getLocalBranches and getRemoteBranches split the branch nodes by whether their ref is a branch.
 * The single-item helpers inherited from BranchSelection work on those splits, and tracking and
 * revision are derived on demand from the single selected local branch or ref.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the selection in a branches tree (BranchViewBase.buildSelectionState): the selected
 * refs, commits and stashes, and which categories (HEAD, local branches, tags, git-flow groups)
 * are selected.
 */
public class BranchSelectionState extends TreeState implements BranchSelection {

    @Nullable
    private final RootedRepository repository;
    @NotNull
    private final List<GitBranchNode> branchNodes;
    @Nullable
    private final SelectionContext context;
    @Nullable
    private final BranchList branchList;
    @NotNull
    private final List<GitBranchNode> tagNodes;
    @NotNull
    private final List commits;
    @NotNull
    private final List localBranchNames;
    @NotNull
    private final List stashes;
    @NotNull
    private final List renderables;
    @NotNull
    private final List<GitBranchNode> otherRefs;
    private final boolean headTarget;
    private final boolean localBranch;
    private final boolean tagTarget;
    private final boolean stashTarget;
    private final boolean featureTarget;
    private final boolean hotfixTarget;
    private final boolean releaseTarget;
    private final boolean supportTarget;

    public BranchSelectionState(@Nullable RootedRepository repository, @NotNull List branches, @Nullable SelectionContext context, @Nullable BranchList branchList,
                                @NotNull List tags, @NotNull List commits, @NotNull List localBranchNames, @NotNull List stashes, @NotNull List renderables,
                                @NotNull List otherRefs, boolean headTarget, boolean localBranch, boolean tagTarget, boolean stashTarget,
                                boolean featureTarget, boolean hotfixTarget, boolean releaseTarget, boolean supportTarget, boolean flat) {
        // The superclass receives the caller's branches and tags lists as passed, not the copies
        // made below.
        super(flat, branches, tags);
        this.repository = repository;
        // Copying before wrapping keeps later changes to the caller's lists out of this snapshot.
        // The raw lists must hold GitBranchNode elements for branches, tags and otherRefs, since
        // they are iterated as such later.
        this.branchNodes = Collections.unmodifiableList(new ArrayList<GitBranchNode>(branches));
        this.context = context;
        this.branchList = branchList;
        this.tagNodes = Collections.unmodifiableList(new ArrayList<GitBranchNode>(tags));
        this.commits = Collections.unmodifiableList(new ArrayList(commits));
        this.localBranchNames = Collections.unmodifiableList(new ArrayList(localBranchNames));
        this.stashes = Collections.unmodifiableList(new ArrayList(stashes));
        this.renderables = Collections.unmodifiableList(new ArrayList(renderables));
        this.otherRefs = Collections.unmodifiableList(new ArrayList<GitBranchNode>(otherRefs));
        this.headTarget = headTarget;
        this.localBranch = localBranch;
        this.tagTarget = tagTarget;
        this.stashTarget = stashTarget;
        this.featureTarget = featureTarget;
        this.hotfixTarget = hotfixTarget;
        this.releaseTarget = releaseTarget;
        this.supportTarget = supportTarget;
    }

    /**
     * A selection of nothing, without a repository.
     */
    @NotNull
    public static BranchSelectionState of(boolean flat) {
        // One empty list serves every list argument; the constructor copies each, so nothing is
        // shared between instances.
        final List none = Collections.emptyList();
        return new BranchSelectionState(null, none, null, null, none, none, none, none, none, none,
                false, false, false, false, false, false, false, false, flat);
    }

    /**
     * The stash when a stash is selected: the tree's Enter applies it, its Delete key drops it
     * (RepositoryTab's stashApply and stashDrop).
     */
    @Nullable
    public GitRef getHeadTarget() {
        // Answers the fixed STASH ref whenever any stash is selected, no matter which one or how
        // many.
        return stashes.isEmpty() ? null : GitRef.STASH;
    }

    /**
     * The remote whose own node is selected: the tree's Delete key deletes that remote.
     */
    @Nullable
    public String getSecondaryTarget() {
        // Only the first name is returned when several are present, and the cast requires
        // localBranchNames to hold Strings.
        return localBranchNames.isEmpty() ? null : (String) localBranchNames.get(0);
    }

    public boolean hasTargetBranch() {
        // A selected local-branch category counts even when no branch node is selected.
        return !branchNodes.isEmpty() || localBranch;
    }

    public boolean hasTargetTag() {
        return !tagNodes.isEmpty() || tagTarget;
    }

    /**
     * True if neither an item nor a category is selected.
     */
    public boolean isEmpty() {
        // localBranchNames is checked separately because getSelectedItems does not include it.
        return getSelectedItems().isEmpty() && localBranchNames.isEmpty() && !headTarget && !localBranch && !tagTarget
               && !stashTarget && !featureTarget && !hotfixTarget && !releaseTarget && !supportTarget;
    }

    @Nullable
    public SelectionContext getContext() {
        return context;
    }

    @Nullable
    public BranchList getBranchList() {
        return branchList;
    }

    @NotNull
    public List getCommits() {
        return commits;
    }

    @NotNull
    public List getStashes() {
        return stashes;
    }

    @NotNull
    public List getLocalBranchNames() {
        return localBranchNames;
    }

    public boolean isStashTarget() {
        return stashTarget;
    }

    /**
     * True if one of the git-flow categories is selected.
     */
    public boolean isFlowTarget() {
        return featureTarget || hotfixTarget || releaseTarget || supportTarget;
    }

    @NotNull
    @Override
    public List getSelectedItems() {
        // A fresh list is built on each call in the order branches, tags, other refs, commits,
        // stashes, renderables. Changing it does not change this state, and getSelectedItem and
        // getSelectionCount see this order.
        final List items = new ArrayList(branchNodes);
        items.addAll(tagNodes);
        items.addAll(otherRefs);
        items.addAll(commits);
        items.addAll(stashes);
        items.addAll(renderables);
        return items;
    }

    @NotNull
    @Override
    public List<GitRef> getSelectedRefs() {
        final List<GitRef> refs = new ArrayList<>();
        // Only node-backed lists give refs; commits, stashes and renderables are skipped. For
        // example, one branch plus one commit yields one ref, so getSingleRef still returns it.
        for (GitBranchNode node : branchNodes) {
            refs.add(node.getRef());
        }
        for (GitBranchNode node : tagNodes) {
            refs.add(node.getRef());
        }
        for (GitBranchNode node : otherRefs) {
            refs.add(node.getRef());
        }
        return refs;
    }

    @NotNull
    @Override
    public List<GitBranchNode> getLocalBranches() {
        final List<GitBranchNode> result = new ArrayList<>();
        for (GitBranchNode node : branchNodes) {
            // isBranch alone decides the split: any node in branchNodes whose ref is not a branch
            // lands in getRemoteBranches.
            if (node.getRef().isBranch()) {
                result.add(node);
            }
        }
        return result;
    }

    @NotNull
    @Override
    public List<GitBranchNode> getRemoteBranches() {
        final List<GitBranchNode> result = new ArrayList<>();
        for (GitBranchNode node : branchNodes) {
            if (!node.getRef().isBranch()) {
                result.add(node);
            }
        }
        return result;
    }

    @Nullable
    @Override
    public RootedRepository getRepository() {
        return repository;
    }

    @Nullable
    @Override
    public GitRef getUpstream() {
        // getLocalNode is non-null only when exactly one local branch is selected, so two selected
        // local branches give no upstream.
        final GitBranchNode local = getLocalNode();
        return local != null ? local.getTrackedRef() : null;
    }

    /**
     * The only selected ref, else HEAD when it is selected.
     */
    @Nullable
    @Override
    public GitRevision getRevision() {
        final GitRef ref = getSingleRef();
        // A single ref takes precedence over the HEAD category. With two refs selected and HEAD
        // selected, HEAD is returned.
        return ref != null ? ref : headTarget ? GitRef.HEAD : null;
    }

    @NotNull
    @Override
    public Supplier<TrackingInfo> getTracking() {
        // The upstream is resolved once, when getTracking is called. The supplier then builds a
        // new TrackingInfo on each get, always with a null tracking status.
        final GitRef tracked = getUpstream();
        if (tracked == null) {
            return () -> null;
        }
        return () -> new TrackingInfo() {
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Nullable
            @Override
            public RepoPath getPath() {
                return null;
            }

            @NotNull
            @Override
            public GitRef getRef() {
                return tracked;
            }

            @Nullable
            @Override
            public TrackingStatus getTrackingStatus() {
                return null;
            }
        };
    }

    /**
     * Branch tree items are refs, commits and stashes, which have none of the item kinds, so only
     * an empty selection contains only those kinds.
     */
    @Override
    public boolean containsOnly(Set kinds) {
        return getSelectedItems().isEmpty();
    }

    /**
     * A branch tree selection is always of its one repository.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
