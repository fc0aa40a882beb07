package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.swt.widgets.DirectoryDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;

/**
 * Keeps the known repositories and their remote state: it finds or adds the repository of a
 * path in the configured repositories.
 */
public final class RemoteStateUpdater {
    private static final JdkLogger logger = LoggerFactory.getLogger("norterex.repositories");

    @NotNull
    private final NorteRexHost host;
    @NotNull
    private final Object repositoryState;
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final Object remoteStorage;
    // The host's filter of repository paths, the one its repository opener uses.
    @NotNull
    private final SearchPathFilter pathFilter;

    public RemoteStateUpdater(@NotNull NorteRexHost host, @NotNull Object repositoryState, @NotNull MainFrameController controller,
                              @NotNull Object remoteStorage, @NotNull SearchPathFilter pathFilter) {
        this.host = host;
        this.repositoryState = repositoryState;
        this.controller = controller;
        this.remoteStorage = remoteStorage;
        this.pathFilter = pathFilter;
    }

    /**
     * Add or Create: asks for a directory, adds the repository it lies in to the configured
     * repositories and opens it; a directory in no repository gets a new Git
     * repository, after asking.
     */
    public void resolve(@NotNull DialogParent parent) {
        resolve(parent, null);
    }

    /** Add or Create, opening the repository in the given window when there is one. */
    public void resolve(@NotNull DialogParent parent, @Nullable RepositoryFrame frame) {
        final DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
        dialog.setText("Add Repository");
        dialog.setMessage("Select the working tree of the repository.");
        final String directory = dialog.open();
        if (directory == null) {
            return;
        }
        final LocatedPath located = RepoLocator.locate(Paths.get(directory), false, null, host, parent, null);
        if (located != null) {
            open(located.getRepositoryPath(), located.getVcsType() == VcsType.GIT, frame);
            return;
        }
        new ConfirmDialog("sgRepositoryAddInit", "Add Repository", "Do you want to create a repository in " + directory + "?",
                "An empty Git repository is created; the files of the directory stay as they are.", "Create", false, parent)
                .open(option -> {
                    if (option != ConfirmDialog.OK) {
                        return;
                    }
                    try (Git ignored = Git.init().setDirectory(new File(directory)).call()) {
                        open(Paths.get(directory), true, frame);
                    } catch (GitAPIException e) {
                        Dialogs.showError(null, "Add Repository", "The repository could not be created.", e.getMessage(), false, parent);
                    }
                });
    }

    private void open(@NotNull Path root, boolean git, @Nullable RepositoryFrame frame) {
        logger.info("Adding repository " + root);
        final StoredRepository repository = createForPath(root, host.getAppContext().getStatusModel(), FileFilters.DEFAULT, git, null);
        controller.refreshSet(Collections.singleton(repository), frame, null, false, true);
    }

    /**
     * The configured repository at exactly this path, added (to the group, or at top level) when
     * it is not known yet.
     *
     * @param git whether a repository that is added is a Git repository
     */
    @NotNull
    public static StoredRepository createForPath(@NotNull Path path, @NotNull RepositoryGrouping repositories, @NotNull FileFilters filters,
                                            boolean git, @Nullable RepositoryGroup group) {
        return repositories.findOrAddRepository(path, git, group);
    }

    /**
     * The configured repository that the path lies in (the path may be a folder inside it), added
     * when it is not known yet.
     */
    @NotNull
    public static StoredRepository resolveForPath(@NotNull Path path, @NotNull BackgroundContext manager, @NotNull FileFilters filters,
                                             @NotNull NorteRexHost context, @Nullable RepositoryGroup group) {
        return context.getAppContext().getStatusModel().findOrAddResolvedRepository(path, context, group);
    }
}
