package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection in the local or the remote branches tree: the selected items, their refs and
 * branch nodes.
 */
public interface BranchSelection {

    /**
     * A selection of nothing in the local (remote false) or remote branches tree.
     */
    @NotNull
    static BranchSelection empty(boolean remote) {
        return new BranchSelection() {
            @NotNull
            @Override
            public List getSelectedItems() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public List<GitRef> getSelectedRefs() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public List<GitBranchNode> getLocalBranches() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public List<GitBranchNode> getRemoteBranches() {
                return Collections.emptyList();
            }

            @Nullable
            @Override
            public RootedRepository getRepository() {
                return null;
            }

            @Nullable
            @Override
            public GitRef getUpstream() {
                return null;
            }

            @Nullable
            @Override
            public GitRevision getRevision() {
                return null;
            }

            @NotNull
            @Override
            public Supplier<TrackingInfo> getTracking() {
                return () -> null;
            }

            @Override
            public boolean containsOnly(Set kinds) {
                return true;
            }

            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public String toString() {
                return remote ? "no remote branch selected" : "no local branch selected";
            }
        };
    }

    @NotNull
    List getSelectedItems();

    @NotNull
    List<GitRef> getSelectedRefs();

    @NotNull
    List<GitBranchNode> getLocalBranches();

    @NotNull
    List<GitBranchNode> getRemoteBranches();

    /**
     * The repository of the selected items; null when nothing or items of several repositories
     * are selected.
     */
    @Nullable
    RootedRepository getRepository();

    /**
     * The upstream of the only selected local branch.
     */
    @Nullable
    GitRef getUpstream();

    /**
     * The revision the selection stands for.
     */
    @Nullable
    GitRevision getRevision();

    @NotNull
    Supplier<TrackingInfo> getTracking();

    /**
     * True when every selected item is of one of the kinds.
     */
    boolean containsOnly(Set kinds);

    /**
     * False when the selection cannot be acted on, e.g. items of several repositories.
     */
    boolean isValid();

    /**
     * Brings the selection into its canonical form; a selection that is already is unchanged.
     */
    default void normalize() {
    }

    default int getSelectionCount() {
        return getSelectedItems().size();
    }

    @Nullable
    default Object getSelectedItem() {
        final List items = getSelectedItems();
        return items.size() == 1 ? items.get(0) : null;
    }

    /**
     * The only selected local branch.
     */
    @Nullable
    default GitBranchNode getLocalNode() {
        final List<GitBranchNode> branches = getLocalBranches();
        return branches.size() == 1 ? branches.get(0) : null;
    }

    /**
     * The only selected remote branch.
     */
    @Nullable
    default GitBranchNode getRemoteNode() {
        final List<GitBranchNode> branches = getRemoteBranches();
        return branches.size() == 1 ? branches.get(0) : null;
    }

    @Nullable
    default GitBranchNode getLocal() {
        return getLocalNode();
    }

    @Nullable
    default GitBranchNode getRemote() {
        return getRemoteNode();
    }

    /**
     * The only selected branch, local or remote.
     */
    @Nullable
    default GitBranchNode getBranch() {
        final GitBranchNode local = getLocalNode();
        final GitBranchNode remote = getRemoteNode();
        if (local != null && remote == null && getRemoteBranches().isEmpty()) {
            return local;
        }
        if (remote != null && local == null && getLocalBranches().isEmpty()) {
            return remote;
        }
        return null;
    }

    default boolean hasLocalNode() {
        return getLocalNode() != null;
    }

    default boolean hasLocalBranches() {
        return !getLocalBranches().isEmpty();
    }

    default boolean hasRemoteBranches() {
        return !getRemoteBranches().isEmpty();
    }

    default boolean hasLocalSelection() {
        return hasLocalBranches();
    }

    default boolean hasRemoteSelection() {
        return hasRemoteBranches();
    }

    /**
     * Local and remote branches are selected together.
     */
    default boolean isMixed() {
        return hasLocalBranches() && hasRemoteBranches();
    }

    default boolean hasSingleRef() {
        return getSelectedRefs().size() == 1;
    }

    @Nullable
    default GitRef getSingleRef() {
        final List<GitRef> refs = getSelectedRefs();
        return refs.size() == 1 ? refs.get(0) : null;
    }
}
