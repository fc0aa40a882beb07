package norterex;

import com.miratra.q.io.FileSystemAccess;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clone context that answers every query from the owning repository panel's current state.
 */
class RepositoryTabCloneContext implements CloneContext {

    RepositoryTabCloneContext(RepositoryTab owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public BackgroundContext getRepository() {
        return owner.repositoryContext.getAppContext();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return owner.getGitProject();
    }

    @NotNull
    @Override
    public DetachedFetchTracker getDetachedFetchTracker() {
        return owner.detachedFetchTracker;
    }

    @NotNull
    @Override
    public CommandContext getSession() {
        return owner.repoView;
    }

    @Nullable
    @Override
    public OutputSink findBranch(RefreshOptions task) {
        // A new block of the tab's output log; none once the tab's control is gone.
        if (owner.getControl() != null && owner.getControl().isDisposed()) {
            return null;
        }
        return owner.fileStatusCache.create(task);
    }

    @NotNull
    @Override
    public ClientEnvironmentFactory getClientEnvironmentFactory() {
        return owner.repoLoader;
    }

    @NotNull
    @Override
    public ClientEnvironmentConfig getClientEnvironmentConfig(boolean wait) {
        // The wait flag is passed straight through to the repository context together with the
        // panel's repository paths.
        return owner.repositoryContext.createEnvironmentConfig(
                wait, owner.getGitProject());
    }

    @NotNull
    @Override
    public RepoPreferences getPreferences() {
        // The repository options of the application, read anew on every call.
        return owner.repositoryContext.getContext().getRepository().repositoryOptions();
    }

    @NotNull
    @Override
    public PreferencesModel getPreferencesModel() {
        return owner.viewPanelModel;
    }

    @NotNull
    @Override
    public BackgroundContext getActionSet() {
        return owner.repositoryContext.getActionSet();
    }

    @NotNull
    @Override
    public FileSystemAccess getFileSystem() {
        // The file system comes with the client environment configuration.
        return getClientEnvironmentConfig(false).getFileSystem();
    }

    @Override
    public void setTarget( @NotNull StoredRepository repositoryKey ) {
        // While a clone still writes into the directory, the repository is opened once the clone
        // has released it, so that it is read as the clone left it, beside the repositories the
        // window shows, and selected. The repository may have been removed meanwhile; only
        // repositories still listed in the configuration are opened, the others are logged and ignored.
        if ( owner.repositoryContext.getContext().getLogModel().isLocked(repositoryKey.getPath()) ) {
            if ( !owner.getControl().isDisposed() )
                owner.getControl().getDisplay().timerExec(500, () -> setTarget(repositoryKey));
        }
        else if ( owner.repositoryContext.getConfigReader().getRepositories().contains(repositoryKey) ) {
            owner.projectNode.addRepositories(Collections.singleton(repositoryKey), false, false);
            owner.select(Collections.singleton(repositoryKey), false, true);
        }
        else
            RepositoryTab.log.debug("Repository does not exist any more - ignoring it " + repositoryKey);
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final RepositoryTab owner;
}
