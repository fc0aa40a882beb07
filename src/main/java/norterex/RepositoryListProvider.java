package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of a Mercurial project's repository tree: the open repositories ordered by their
 * paths, each labelled by its name in the repository list (else by its directory name).
 */
public final class RepositoryListProvider {
    @NotNull
    private final HgContext context;

    /**
     * @param context the Mercurial context of the window
     * @param logs    the logs of the window's repositories
     */
    public RepositoryListProvider(@NotNull HgContext context, @NotNull FileLocker logs) {
        this.context = context;
    }

    @NotNull
    public List<LocalRepository> getEntries(@NotNull Collection<LocalRepository> repositories) {
        final List<LocalRepository> entries = new ArrayList<>(repositories);
        entries.sort(Comparator.comparing(repository -> repository.getPath().toString()));
        return entries;
    }

    @NotNull
    public String getLabel(@NotNull LocalRepository repository) {
        final StoredRepository listed = context.getContext().getStatusModel().findRepository(repository.getPath());
        if (listed != null) {
            return listed.getName();
        }
        final java.nio.file.Path name = repository.getPath().getFileName();
        return name != null ? name.toString() : repository.getPath().toString();
    }
}
