package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;

/**
 * Keeps the known repositories and their remote state: it finds or adds the repository of a
 * path in the configured repositories.
 */
public final class RemoteStateUpdater {
    @NotNull
    private final NorteRexHost host;
    @NotNull
    private final Object repositoryState;
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final Object remoteStorage;
    @NotNull
    private final Logger2 logger;

    public RemoteStateUpdater(@NotNull NorteRexHost host, @NotNull Object repositoryState, @NotNull MainFrameController controller,
                              @NotNull Object remoteStorage, @NotNull Logger2 logger) {
        this.host = host;
        this.repositoryState = repositoryState;
        this.controller = controller;
        this.remoteStorage = remoteStorage;
        this.logger = logger;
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
        return context.getAppContext().getRepositorySettings().findOrAddResolvedRepository(path, context, group);
    }
}
