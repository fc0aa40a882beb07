package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the remote entries of a repository's configuration and offers a drop-down to pick one.
 */
public final class RemoteSupport {

    private RemoteSupport() {
    }

    /**
     * The Git remotes in configuration order, followed by the SVN remotes when includeSvn is set.
     * The list may be changed by the caller.
     */
    @NotNull
    public static List<LocalBranchData> findRemotes(@NotNull RepositoryConfig config, boolean includeSvn) {
        final List<LocalBranchData> remotes = new ArrayList<>();
        for (ExcludedRef remote : (List<ExcludedRef>) config.getRemotes()) {
            remotes.add(new LocalBranchData(remote, trackedRefs(config, remote)));
        }
        if (includeSvn) {
            for (SymbolicRef ref : (List<SymbolicRef>) config.getRefEntries()) {
                remotes.add(new LocalBranchData(ref, trackedRefs(config, ref)));
            }
        }
        return remotes;
    }

    /**
     * The remote the context is about: the one all selected remote branches belong to, or the
     * selected remote, or else the only remote of the context's repository; null when there is
     * none or it is ambiguous.
     */
    @Nullable
    public static LocalBranchData select(@NotNull ActionContext context, boolean includeSvn) {
        final FileNode repository = context.getFileNode();
        if (repository == null) {
            return null;
        }
        final List<LocalBranchData> remotes = findRemotes(repository.getRemoteConfig(), includeSvn);
        String selected = null;
        final BranchSelection selection = context.getSelection(true);
        for (GitRef ref : selection == null ? Collections.<GitRef>emptyList()
                                              : (List<GitRef>) RefLists.collectRefs(selection.getRemoteBranches())) {
            final GitRemoteName remote = ref.getRemote();
            if (remote == null || (selected != null && !selected.equals(remote.getName()))) {
                return null;
            }
            selected = remote.getName();
        }
        // A remote's own node in the branches tree selects it by name.
        final List names = selection instanceof BranchSelectionState ? ((BranchSelectionState) selection).getLocalBranchNames()
                                                                     : Collections.emptyList();
        if (selected == null && names.size() == 1) {
            selected = (String) names.get(0);
        }
        if (selected == null) {
            return remotes.size() == 1 ? remotes.get(0) : null;
        }
        for (LocalBranchData remote : remotes) {
            if (remote.getName().equals(selected)) {
                return remote;
            }
        }
        return null;
    }

    /**
     * The name of the Git remote an action on one remote works on: the selected one, else the
     * remote of the current branch's upstream; null when there is none.
     */
    @Nullable
    public static String selectName(@NotNull ActionContext context) {
        final LocalBranchData selected = select(context, false);
        final FileNode repository = context.getFileNode();
        return selected != null ? selected.getName() : repository != null ? repository.getRemoteName() : null;
    }

    /** A drop-down of remote entries, labelled by their names. */
    @NotNull
    public static ComboBase createRemoteCombo(@Nullable String label, @NotNull Composite parent) {
        return new ComboBase(label, parent) {
            @NotNull
            @Override
            protected String getLabel(@NotNull Object item) {
                return item instanceof LocalBranchData ? ((LocalBranchData) item).getName() : String.valueOf(item);
            }
        };
    }

    @NotNull
    private static List<GitRef> trackedRefs(@NotNull RepositoryConfig config, @NotNull RefTarget remote) {
        final List<GitRef> refs = new ArrayList<>();
        for (Object target : config.findTargetsFor(remote)) {
            final GitRef tracked = target instanceof BranchEntry ? ((BranchEntry) target).getSymbolicRef()
                                                                   : ((ReferenceUpdate) target).getSymbolicRef();
            if (tracked != null && !refs.contains(tracked)) {
                refs.add(tracked);
            }
        }
        return refs;
    }
}
