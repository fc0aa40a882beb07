/*
 * Bundles what submodule loading needs: a directory, file settings, an optional config and the
 * index state; fromRepository fills these from a LocalGitRepository.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmoduleContext {

    /**
     * Fails with OperationFailedException when the repository has no index state, so getWorkTree
     * never returns null for contexts built here.
     */
    public static SubmoduleContext fromRepository(@NotNull LocalGitRepository repo) throws OperationFailedException {
        IndexState workTree = repo.getIndexState();
        if (workTree == null) {
            throw new OperationFailedException("Repository " + repo.getDirectory() + " has no working tree.");
        }
        // The admin directory becomes the context directory, and SubmoduleConfig.load resolves
        // .gitmodules against it.
        return new SubmoduleContext(
                repo.getAdminDir(),
                repo.getFileSystem(),
                repo.getConfig(),
                workTree
        );
    }

    private final IndexState workTree;
    private final Path directory;
    private final FileFilters settings;
    private final ConfigAccessor config;

    public SubmoduleContext(@NotNull Path directory, @NotNull FileFilters settings, @Nullable ConfigAccessor config, @NotNull IndexState workTree) {
        this.directory = directory;
        this.settings = settings;
        this.config = config;
        this.workTree = workTree;
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    public FileFilters getSettings() {
        return settings;
    }

    @Nullable
    public ConfigAccessor getConfig() {
        return config;
    }

    @NotNull
    public IndexState getWorkTree() {
        return workTree;
    }

}
