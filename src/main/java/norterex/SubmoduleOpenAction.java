/*
 * Background job that opens a gitlink entry from the log. It resolves the parent commit, finds the
 * submodule commit recorded there, and returns a continuation. That continuation either opens the
 * parent repository's history at the submodule path or shows a ConfirmDialog that offers this
 * history or the submodule repository's own log. Both environments are closed by
 * try-with-resources before the continuation runs.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class SubmoduleOpenAction extends AbstractJob {
    final LogWindowSelectionModel item;
    final CommitId baseCommit;
    final RepoPath submoduleName;
    final CheckoutTargetHandler owner;

    SubmoduleOpenAction(CheckoutTargetHandler checkoutTargetHandler, LogWindowSelectionModel commit2, CommitId commitId, RepoPath repoPath) {
        super();
        this.owner = checkoutTargetHandler;
        this.item = commit2;
        this.baseCommit = commitId;
        this.submoduleName = repoPath;
    }

    @Override // norterex.AbstractJob
    @NotNull
    protected Result execute(@NotNull ProgressDisplay commitOptions2, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        CommitId head;
        CommitId submoduleCommit;
        try (RepositoryClientEnvironment environment = this.owner.environmentFactory.createClientEnvironment(this.item.getRootNode(false))) {
            // A null base commit, which is passed when resolveRefAndCommit found no ref, falls
            // back to the repository HEAD.
            head = this.baseCommit != null ? this.baseCommit : environment.getRepositoryHandle().resolveHead();
            submoduleCommit = environment.openReader((Integer) null).findSubmoduleCommit(this.submoduleName, TreeRef.ofCommit(head));
            if (submoduleCommit == null) {
                throw new OperationFailedException("Can't determined submodule commit for '" + this.submoduleName + "'");
            }
            // When hasSubmodules() is false, the continuation opens the parent history directly
            // and no dialog is shown.
            if (!environment.getRepositoryHandle().hasSubmodules()) {
                return parent -> this.owner.openRef(this.item, this.submoduleName, head);
            }
        }
        // The submodule's working path is resolved from the parent root's path and the submodule's
        // repository path.
        Path path = SubmodulePaths.resolve(this.item.getRootNode(false).getPath(), this.submoduleName);
        // Without a usable submodule repository only the update history can be shown
        try (RepositoryClientEnvironment submoduleEnvironment = this.owner.environmentFactory.createClientEnvironment(new ClientConfig(path))) {
            // Any OperationFailedException from opening or checking the submodule repository falls back to
            // the update history.
            submoduleEnvironment.getRepositoryHandle().checkValid();
        } catch (OperationFailedException e) {
            return parent -> this.owner.openRef(this.item, this.submoduleName, head);
        }
        // Both answers are bound into SubmoduleOpenChoice: the parent commit for the update
        // history, and the recorded submodule commit for the submodule log.
        return parent -> new ConfirmDialog("sgLogOpenSubmoduleLinkOrRepository", "Open Log",
                "Do you want to show the history of submodule updates or the Log for the submodule repository?",
                "The history of submodule updates will show changes to the submodule link ('GITLINK') from the parent repository's perspective. The Log for the submodule repository will show all commits which have occurred in the submodule repository itself.",
                "History of Updates", "Submodule Log", true, false, parent).show(new SubmoduleOpenChoice(this, this.item, this.submoduleName, head, path, submoduleCommit));
    }
}
