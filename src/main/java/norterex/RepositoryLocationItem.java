/*
 * Location entry for a log window that fixes its path from the repository info at construction and
 * collects the location models added to it over time, under the object's lock.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A directory opened in a log window, with the repository it was opened for and the models of the
 * repositories shown for it.
 */
final class RepositoryLocationItem implements LocationItem {
    @NotNull
    private final Path path;
    @NotNull
    private final WorkingTreeLocation repositoryInfo;
    @NotNull
    private final WorkingTreeLocation repoItem;
    /**
     * Insertion-ordered, and a model already present by equals is not added twice.
     */
    private final Set<LocationModel> models = new LinkedHashSet<>();

    RepositoryLocationItem(@NotNull WorkingTreeLocation repositoryInfo, @NotNull WorkingTreeLocation repoItem) {
        this.path = repositoryInfo.getPath();
        this.repositoryInfo = repositoryInfo;
        this.repoItem = repoItem;
    }

    @NotNull
    @Override
    public Path getPath() {
        return path;
    }

    @NotNull
    @Override
    public WorkingTreeLocation getRepositoryInfo() {
        return repositoryInfo;
    }

    @NotNull
    @Override
    public WorkingTreeLocation getRepoItem() {
        return repoItem;
    }

    @NotNull
    @Override
    public synchronized Set getModels() {
        // Copied under the lock, so the caller gets a read-only snapshot that later addModel calls
        // do not change.
        return Collections.unmodifiableSet(new LinkedHashSet<>(models));
    }

    synchronized void addModel(@NotNull LocationModel model) {
        models.add(model);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
