package norterex;

import java.util.ArrayList;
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
    private static List<RefName3> trackedRefs(@NotNull RepositoryConfig config, @NotNull RefTarget remote) {
        final List<RefName3> refs = new ArrayList<>();
        for (Object target : config.findTargetsFor(remote)) {
            final RefName3 tracked = target instanceof BranchEntry ? ((BranchEntry) target).getSymbolicRef()
                                                                   : ((ReferenceUpdate) target).getSymbolicRef();
            if (tracked != null && !refs.contains(tracked)) {
                refs.add(tracked);
            }
        }
        return refs;
    }
}
