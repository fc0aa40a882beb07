package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.swt.widgets.DirectoryDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;

/**
 * Keeps the known repositories and their remote state: it finds or adds the repository of a
 * path in the configured repositories.
 */
public final class RemoteStateUpdater {
    private static final Logger2 logger = LoggerFactory.getLogger("norterex.repositories");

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
    private final PathFilter3 pathFilter;

    public RemoteStateUpdater(@NotNull NorteRexHost host, @NotNull Object repositoryState, @NotNull MainFrameController controller,
                              @NotNull Object remoteStorage, @NotNull PathFilter3 pathFilter) {
        this.host = host;
        this.repositoryState = repositoryState;
        this.controller = controller;
        this.remoteStorage = remoteStorage;
        this.pathFilter = pathFilter;
    }

    /**
     * Add Repository: asks for a directory, adds the repository it lies in to the configured
     * repositories and opens it.
     */
    public void resolve(@NotNull DialogParent parent) {
        final DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
        dialog.setText("Add Repository");
        dialog.setMessage("Select the working tree of the repository.");
        final String directory = dialog.open();
        if (directory == null) {
            return;
        }
        final LocatedPath located = RepoLocator.locate(Paths.get(directory), false, null, host, parent, null);
        if (located == null) {
            Dialogs.showWarning(null, "Add Repository", "The directory is not in a repository.", directory, false, parent);
            return;
        }
        logger.info("Adding repository " + located.getRepositoryPath());
        final Repository8 repository = createForPath(located.getRepositoryPath(), host.getAppContext().getStatusModel(), FileFilters.DEFAULT,
                                                     located.getVcsType() == VcsType.GIT, null);
        controller.refreshSet(Collections.singleton(repository), null, null, false, true);
    }

    /**
     * The configured repository at exactly this path, added (to the group, or at top level) when
     * it is not known yet.
     *
     * @param git whether a repository that is added is a Git repository
     */
    @NotNull
    public static Repository8 createForPath(@NotNull Path path, @NotNull RepositoryGrouping repositories, @NotNull FileFilters filters,
                                            boolean git, @Nullable RepositoryGroup group) {
        return repositories.findOrAddRepository(path, git, group);
    }

    /**
     * The configured repository that the path lies in (the path may be a folder inside it), added
     * when it is not known yet.
     */
    @NotNull
    public static Repository8 resolveForPath(@NotNull Path path, @NotNull Repository4 manager, @NotNull FileFilters filters,
                                             @NotNull NorteRexHost context, @Nullable RepositoryGroup group) {
        return context.getAppContext().getStatusModel().findOrAddResolvedRepository(path, context, group);
    }
}
