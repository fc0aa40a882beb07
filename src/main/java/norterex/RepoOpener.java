/*
 * Opens and clones repositories through a clone wizard and then places them in a window. Open,
 * clone and file-open requests first collect the usable version control types from the executables
 * found. If there are none, they report it; otherwise they open the wizard with an OpenCallback.
 * finishOpen reads the wizard's choices and finds or replaces the stored repository entry in one
 * atomic write. It then picks or creates a window and either enqueues a clone task in a
 * repositories view or schedules a clone operation in the window's clone context.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.NorteRexHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoOpener implements RepositoryOpenHandler, CloneHandler, ConfirmPage {
    @NotNull
    public static RepositoryFrame getOrCreateRepo(@Nullable RepositoryFrame currentWindow, boolean canClose, StatusService statusService) {
        // Ensure that we always have a valid window to open the repository on.
        if (currentWindow == null || currentWindow.canClose() != canClose) {
            // A missing window, or one whose canClose differs from the request, is replaced by a
            // window from the status service.
            currentWindow = statusService.getStatus(null, canClose, false);
        } else if (!(currentWindow instanceof ProjectTreeNode)) {
            // When a log window is reused, its selected repositories are removed first; a project
            // window keeps the repositories it shows beside the new one.
            Set selectedNodes = currentWindow.getSelectedRepositories();
            // Nothing is removed when the selection is empty.
            if (selectedNodes.size() > 0) {
                currentWindow.removeRepositories(selectedNodes);
            }
        }

        return currentWindow;
    }

    private final StatusService statusService;
    private final BackgroundContext actionSet;
    private final NorteRexHost norteRex;
    private final RecentPathsStore recentPaths;
    private final HostingProviders hostingProviders;
    private final ConfigManager configManager;
    private final SearchPathFilter pathFilter;

    public RepoOpener(@NotNull StatusService statusService, @NotNull BackgroundContext actionSet, @NotNull NorteRexHost norteRex, @NotNull RecentPathsStore recentPaths, @NotNull HostingProviders hostingProviders, @NotNull ConfigManager configManager, @NotNull SearchPathFilter repositoryPathFilter) {
        this.statusService = statusService;
        this.actionSet = actionSet;
        this.norteRex = norteRex;
        this.recentPaths = recentPaths;
        this.hostingProviders = hostingProviders;
        this.configManager = configManager;
        this.pathFilter = repositoryPathFilter;
    }

    @Override
    public void openRepo(@Nullable String message, @NotNull RepositoryFrame frame, @Nullable Path path) {
        RepositoryModel model = frame.getRepositoryModel();
        DialogParent parent = frame.getDialogParent();
        openInternal(message, frame, path, model, parent);
    }

    @Override
    public void openWithTypes(String message, boolean allowGit, boolean allowSvn, @NotNull WizardBase wizard) {
        DialogParent parent = wizard.getParent();
        ClientEnvironmentConfig icon = norteRex.getActionRegistry().createEnvironmentConfig(false, parent);
        HgEnvironmentConfig hgConfig = norteRex.getMenuBar().createHgConfig(parent);

        List vcsTypes = new ArrayList();
        // Unlike collectVcsTypes, this list follows the caller's flags and ignores which
        // executables were found. SVN also needs svnAllowed.
        if (allowGit) vcsTypes.add(VcsType.GIT);
        if (SvnCloneAction.svnAllowed && allowSvn) vcsTypes.add(VcsType.SVN);

        // The new page is not stored. The wizard is also passed as its operation listener.
        new RepositoryPage(message, norteRex.getHgService(), null, null, vcsTypes, wizard, recentPaths, hostingProviders, icon, hgConfig, PathHandler.DEFAULT, (OperationListener) wizard, pathFilter, configManager, actionSet, parent.getShell());
    }

    /** The repository page of a wizard is the one openWithTypes shows. */
    @Override
    public void show(@NotNull String message, boolean allowGit, boolean allowSvn, @NotNull WizardBase wizard) {
        openWithTypes(message, allowGit, allowSvn, wizard);
    }

    /**
     * Asks for the repository to clone into the window, proposing the URL (when given) and the
     * directory to clone into.
     */
    @Override
    public void startClone(@Nullable String url, @NotNull RepositoryFrame window, @Nullable Path directory) {
        DialogParent parent = window.getDialogParent();
        ClientEnvironmentConfig environmentConfig = norteRex.getActionRegistry().createEnvironmentConfig(false, parent);
        HgEnvironmentConfig icons = norteRex.getMenuBar().createHgConfig(parent);
        List vcsTypes = collectVcsTypes(window, environmentConfig, icons);
        // An empty list means no executable was found usable, so the user is told and no wizard
        // opens.
        if (vcsTypes.isEmpty()) {
            norteRex.reportMissingDvcs(CloneTexts.getMissingExecutableMessage(), parent);
            return;
        }
        CloneWizard dialog = new CloneWizard(url, directory, norteRex.getHgService(), environmentConfig, icons, recentPaths, hostingProviders, vcsTypes, pathFilter, configManager, norteRex.getActionRegistry().getGlobalSettings().getCloneDefaults(), actionSet, parent);
        // The callback receives this opener, the window and its model, the Hg config and the
        // wizard itself.
        dialog.open(new OpenCallback(this, window, icons, window.getRepositoryModel(), dialog));
    }

    public void openFile(@NotNull DialogParent parent) {
        // With no frame, collectVcsTypes puts Hg after any other types.
        openInternal(null, null, null, null, parent);
    }

    /**
     * This follows the same flow as startClone, but the message goes into the wizard's first
     * argument and the model comes from the caller.
     */
    private void openInternal(@Nullable String message, @Nullable RepositoryFrame frame, @Nullable Path path, @Nullable RepositoryModel args, @NotNull DialogParent parent) {
        ClientEnvironmentConfig environmentConfig = norteRex.getActionRegistry().createEnvironmentConfig(false, parent);

        HgEnvironmentConfig icons = norteRex.getMenuBar().createHgConfig(parent);

        List vcsTypes = collectVcsTypes(frame, environmentConfig, icons);
        if (vcsTypes.isEmpty()) {
            norteRex.reportMissingDvcs(CloneTexts.getMissingExecutableMessage(), parent);
        } else {
            CloneWizard dialog = new CloneWizard(message, path, norteRex.getHgService(), environmentConfig, icons, recentPaths, hostingProviders, vcsTypes, pathFilter, configManager, norteRex.getActionRegistry().getGlobalSettings().getCloneDefaults(), actionSet, parent);

            dialog.open(new OpenCallback(this, frame, icons, args, dialog));
        }
    }

    void finishOpen(@Nullable RepositoryFrame frame, HgEnvironmentConfig icons, @Nullable RepositoryModel args, CloneWizard dialog) {
        RepoLocation local = dialog.getLocation();
        Path localRoot = dialog.getTargetPath();
        boolean subfolders = dialog.isUseRemoteHead();
        boolean submodules = dialog.isJustInitialize();
        int depth = dialog.getIndex();
        PostCloneAction openFile = dialog.getFilter();
        GitRef optCommit = dialog.getFromRef();
        GitRef optBranch = dialog.getToRef();

        // A null remote file selects Git; a remote file selects the other kind.
        boolean isGit = local.getRemoteFile() == null;
        RepositoryGrouping hgService = norteRex.getHgService();

        // The lookup, the type check and any replacement all happen inside one atomic write on the
        // repository grouping.
        StoredRepository repo = (StoredRepository) hgService.writeAtomically(() -> {
            RepositoryGroup currentGroup = hgService.findGroupFor(localRoot, args);
            StoredRepository currentRepo = hgService.findOrAddRepository(localRoot, isGit, currentGroup);
            // Example: Git is requested and an Hg entry already exists at the path. If that entry
            // is active, it goes to resolveFile and nothing opens. If it is inactive, it is
            // removed and re-added with the requested type.
            if ((currentRepo.isGit()) != isGit) {
                if (currentRepo.isActive()) {
                    statusService.resolveFile(currentRepo, null, false, false);
                    return null;
                } else {
                    hgService.removeRepository(currentRepo);
                    currentRepo = hgService.findOrAddRepository(localRoot, isGit, currentGroup);
                }
            }
            return currentRepo;
        });
        // Null comes only from the active mismatched entry above, and it ends the open.
        if (repo == null) {
            return;
        }

        // isGit is passed as canClose, so the kind of window follows the kind of repository.
        RepositoryFrame window = getOrCreateRepo(frame, isGit, statusService);

        CloneContext context;
        // Project windows and clone target windows supply the clone context. Any other window type
        // throws.
        if (window instanceof ProjectTreeNode) {
            ProjectView view = ((ProjectTreeNode) window).getView();
            RemoteUri re = local.getRemoteFile();
            if (re != null) {
                // A remote file is expected only in a repositories view, with the remote-head flag
                // off and no refs chosen.
                Assertions.assertTrue(view instanceof RepositoriesView);
                Assertions.assertTrue(!subfolders);

                Assertions.assertTrue(optCommit == null);
                Assertions.assertTrue(optBranch == null);

                RepositoriesView norterexPanel = (RepositoriesView) view;

                CloneTask cloneTask = new CloneTask(re, repo, norterexPanel, icons, norteRex.getAppContext().getLogModel());

                // The remote-file path ends here and never reaches dispatchOpen.
                norterexPanel.getOperationRunner().getQueue().enqueue(cloneTask);

                return;
            } else {
                context = ((RepositoryTab) view).getCloneContext();
            }
        } else if (window instanceof CloneTargetWindow) {
            context = ((CloneTargetWindow) window).getCloneContext();
        } else {
            throw new WrappedException();
        }

        // The arguments are positional: subfolders goes to submodules, submodules to svn, and
        // depth to svnDepth.
        dispatchOpen(local, repo, subfolders, submodules, depth, openFile, optCommit, optBranch, context);
    }

    private void dispatchOpen(RepoLocation local, StoredRepository repo, boolean submodules, boolean svn, int svnDepth, @Nullable PostCloneAction openFileCommands, @Nullable GitRef optCommit, @Nullable GitRef optBranch, CloneContext ctx) {
        // Only locations with a local file or a left ref are accepted here.
        Assertions.assertTrue(local.getLocalFile() != null || local.getLeftRef() != null);
        ctx.getTaskQueue().schedule(new CloneRepositoryOperation(local, submodules, svn, svnDepth, optCommit, optBranch, openFileCommands, repo, ctx, norteRex.getAppContext().getLogModel()));
    }

    /**
     * Git is listed when its executable is usable. SVN is listed only alongside Git and only when
     * svnAllowed is set. Hg is listed when its executable is usable.
     */
    private List collectVcsTypes(@Nullable RepositoryFrame frame, ClientEnvironmentConfig icon, HgEnvironmentConfig icons) {
        List vcsTypes = new ArrayList();
        if (icon.getGitExecutable().isAvailable()) {
            vcsTypes.add(VcsType.GIT);
            if (SvnCloneAction.svnAllowed) {
                vcsTypes.add(VcsType.SVN);
            }
        }
        if (icons.getHgExecutable().isAvailable()) {
            // Hg goes first in a project window that shows a repositories view, and last
            // otherwise. Example: with Git and SVN found, the list is [HG, GIT, SVN] there and
            // [GIT, SVN, HG] elsewhere.
            vcsTypes.add(frame != null && frame instanceof ProjectTreeNode && ((ProjectTreeNode) frame).getView() instanceof RepositoriesView
              ? 0
              : vcsTypes.size(), VcsType.HG);

        }
        return vcsTypes;
    }
}
