/*
 * Branch panel action that runs an external tool configured from the selected branch. The
 * constructor builds a ToolRunner and sets the action's label. accepts passes the runner the local
 * branch, a possibly hidden remote branch, the current selection, the repository path and a remote
 * URL, then reports whether the runner is valid. perform executes the runner with whatever accepts
 * last configured, so accepts must be called first.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteUrlToolAction extends BranchPanelModelBase<BranchPanelModel> {
    private final ToolRunner remoteUrlFinder;

    public RemoteUrlToolAction(FileOpenSpec fileOpenSpec, RepoView repository, ToolLauncher repoData, BranchPanelModel branchModel) {
        super(branchModel);
        this.remoteUrlFinder = ToolRunner.create(fileOpenSpec, repository.getFileTree(), repoData, new TargetAdapter(), repository.getDialogParent());
        this.setToggleMode(ToggleMode.off);
        this.setText(this.remoteUrlFinder.prepareArgument(fileOpenSpec.getName()));
    }

    // Prefers the remote named "origin", otherwise takes the first remote.
    @Nullable
    public static String findOriginUrl(@Nullable RootedRepository tree) {
        ExcludedRef remote = null;
        if (tree instanceof FileNode) {
            List<ExcludedRef> remotes = ((FileNode)tree).getRepositoryConfig().getRemotes();
            for (ExcludedRef curRemote : remotes) {
                // The first remote is taken, and later ones replace it only when named origin. For
                // remotes upstream, origin, fork the result is origin; with no origin, it stays
                // upstream.
                if (remote != null && !"origin".equals(curRemote.getName())) continue;
                remote = curRemote;
            }
        }
        if (remote != null) {
            // The push URL is preferred; the fetch URL is used only when no push URL is set.
            RemoteUri remoteUri = remote.getPushUrl();
            if (remoteUri == null) {
                remoteUri = remote.getUrl();
            }
            return remoteUri.format(true);
        }
        // Null when tree is not a FileNode or when it lists no remotes.
        return null;
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        BranchPanelModel branchModel = (BranchPanelModel) node;
        if (branchModel == null) {
            RemoteUrlToolAction.failNotNull(0);
        }
        BranchDetailModel dm = branchModel.getDetailModel();
        PanelState lm = branchModel.getChangeList();
        RefSummary su = branchModel.getState();
        FileNode tree = branchModel.getRepositoryNode();
        Path localPath = tree == null ? null : tree.getPath();
        LocalBranch localBranch = dm.getLocalBranch();
        StoredRepository remoteBranch = su.getFirstRef();
        // A remote ref that is not visible is dropped, but only when there is no local branch to
        // go with it.
        if (remoteBranch != null && !su.isVisibleRef(remoteBranch) && localBranch == null) {
            remoteBranch = null;
        }
        this.remoteUrlFinder.configure(
                localBranch,
                remoteBranch,
                lm.getSelection(),
                null,
                null,
                localPath,
                RemoteUrlToolAction.findOriginUrl(tree)
        );
        // Validity depends on the values just configured, so each call re-evaluates the current
        // node.
        return this.remoteUrlFinder.isValid();
    }

    @Override
    protected void perform(@NotNull Object node) {
        BranchPanelModel branchModel = (BranchPanelModel) node;
        if (branchModel == null) {
            RemoteUrlToolAction.failNotNull(1);
        }
        this.remoteUrlFinder.execute();
    }

    /**
     * Always throws IllegalArgumentException; the message names argument 0 whatever n is.
     */
    private static void failNotNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
