package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What branch actions act on: the current branch and its revision, the selected repository, and
 * for views with a selection of their own, the selected branch. Views subclass it to report
 * their selection. It also checks new branch names against the branches of the selection.
 */
public class SelectionContext extends BranchNameChecker implements ActionStateSource {

    /**
     * Which kinds of operations the selection allows.
     */
    public interface Access {
        boolean isLocalAllowed();

        boolean isRemoteAllowed();
    }

    @Nullable
    private final RefName currentName;
    @Nullable
    private final GitRevision currentRevision;
    @Nullable
    private final Object repositoryKey;

    public SelectionContext(@Nullable RefName currentName, @Nullable GitRevision currentRevision, @Nullable Object repositoryKey) {
        this.currentName = currentName;
        this.currentRevision = currentRevision;
        this.repositoryKey = repositoryKey;
    }

    @Nullable
    public RefName getCurrentName() {
        return currentName;
    }

    @Nullable
    public GitRevision getCurrentRevision() {
        return currentRevision;
    }

    /**
     * The key of the single selected repository, null if none or several are selected.
     */
    @Nullable
    public Object getRepositoryKey() {
        return repositoryKey;
    }

    public boolean isSingle() {
        return repositoryKey != null;
    }

    /**
     * Local operations need a single repository; remote ones also a current branch.
     */
    @NotNull
    public Access getAccess() {
        final boolean local = isSingle();
        final boolean remote = local && currentName != null;
        return new Access() {
            @Override
            public boolean isLocalAllowed() {
                return local;
            }

            @Override
            public boolean isRemoteAllowed() {
                return remote;
            }
        };
    }

    /**
     * Whether exactly one item is selected; if not and a message is given, it is shown.
     */
    public boolean checkSingle(@Nullable String message, boolean branchesOnly, boolean allowRemote, boolean allowTags) {
        if (isSingle() && (!branchesOnly || getBranch(false) != null)) {
            return true;
        }
        if (message != null) {
            Dialogs.showInfo(null, "Branches", message, null, false, null);
        }
        return false;
    }

    /**
     * The selected branch; a context without a branch selection has none, which is an error when
     * one is required.
     */
    public BranchEntry getBranch(boolean required) {
        if (required) {
            throw new IllegalStateException("No branch is selected.");
        }
        return null;
    }

    /**
     * The branches a new branch name must not clash with (BranchRef instances); a context without
     * a branch selection knows none.
     */
    @Override
    protected Collection getExistingBranches() {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public ActionState getActionState() {
        return ActionState.off;
    }

    @NotNull
    public RepositoryResolution getRepositoryResolution() {
        return RepositoryResolution.NONE;
    }

    /**
     * The selected items; a context without a selection of its own has none.
     */
    @NotNull
    public SelectedItems getSelection() {
        return SelectedItems.NONE;
    }
}
