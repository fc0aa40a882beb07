package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clone context that answers every query from the owning repository panel's current state.
 */
class RepositoryContext2 implements CloneContext {

    RepositoryContext2(RepositoryPanel owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public Repository4 getRepository() {
        return owner.repositoryContext.getRepository();
    }

    @NotNull
    @Override
    public DialogParent getRepositoryPaths() {
        return owner.dialogParent.getRepositoryPaths();
    }

    @NotNull
    @Override
    public DetachedFetchTracker getCurrentView() {
        return owner.fetchTracker;
    }

    @NotNull
    @Override
    public CommandContext getSession() {
        return owner.repoView;
    }

    @Nullable
    @Override
    public OutputSink findBranch(BranchRef branchValue) {
        return owner.statusView.find(branchValue);
    }

    @NotNull
    @Override
    public ClientEnvironmentFactory getClientEnvironmentFactory() {
        return owner.clientGlobals;
    }

    @NotNull
    @Override
    public ClientEnvironmentConfig getExecutable(boolean wait) {
        // The wait flag is passed straight through to the repository context together with the
        // panel's repository paths.
        ClientEnvironmentConfig ret = owner.repositoryContext.getExecutable(
                wait, owner.dialogParent.getRepositoryPaths());
        return ret;
    }

    @NotNull
    @Override
    public RepoPreferences getPreferences() {
        // A new preferences object is built on every call from the current view and file table.
        return new TableFilePreferences(
                owner.currentView,
                owner.fileTable);
    }

    @NotNull
    @Override
    public PreferencesModel getPreferencesModel() {
        return owner.viewPanelModel;
    }

    @Override
    public void setTarget( @NotNull Repository8 repositoryKey ) {
        // The repository may have been removed meanwhile; only repositories still listed in the
        // configuration are refreshed, the others are logged and ignored.
        if ( owner.repositoryContext.getConfigReader().getRepositories().contains(repositoryKey) )
            owner.refreshRepositories(Collections.singleton(repositoryKey), false, false);
        else
            RepositoryPanel.LOG.debug("Repository does not exist any more - ignoring it " + repositoryKey);
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final RepositoryPanel owner;
}
