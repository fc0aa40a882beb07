/*
 * start runs search on a daemon thread. search tests each repository of the grouping against the
 * filter and the finder and collects the matches. It then hands them to the UI thread through
 * ResourceManager.asyncExec to select them in the viewer.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Looks in the background for the repositories of the grouping that the filter accepts and that
 * still exist, then selects them in the viewer.
 */
final class RepositorySearch {

    @NotNull
    private final RepositoryGrouping grouping;
    @NotNull
    private final RepositoryFinder finder;
    @NotNull
    private final SearchPathFilter filter;
    @NotNull
    private final TreeViewer viewer;

    RepositorySearch(@NotNull RepositoryGrouping grouping, @NotNull RepositoryFinder finder, @NotNull SearchPathFilter filter,
                     @NotNull TreeViewer viewer) {
        this.grouping = grouping;
        this.finder = finder;
        this.filter = filter;
        this.viewer = viewer;
    }

    void start() {
        final Thread thread = new Thread(this::search, "Repository search");
        // A daemon thread does not keep the JVM from exiting while a search is still running.
        thread.setDaemon(true);
        thread.start();
    }

    private void search() {
        final Set<StoredRepository> found = new HashSet<>();
        for (StoredRepository repository : grouping.getRepositories()) {
            final Path path = repository.getPath();
            // The filter checks come first, so the finder runs only for paths that are included
            // and not excluded.
            if (filter.includes(path) && !filter.excludes(path) && finder.findRepository(path) != null) {
                found.add(repository);
            }
        }
        // Selection happens on the UI thread; found is read there only after the loop has filled
        // it.
        ResourceManager.asyncExec(() -> {
            // The viewer may be disposed while the search runs, and an empty result leaves the
            // selection as it is.
            if (!viewer.isDisposed() && !found.isEmpty()) {
                viewer.selectItems(found);
            }
        });
    }
}
