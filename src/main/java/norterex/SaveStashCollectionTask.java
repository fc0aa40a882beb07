package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves a stash in each repository of the given files, with the same message and options; the
 * stashes are saved one repository after the other.
 */
final class SaveStashCollectionTask implements Operation<ClientEnvironmentFactory> {
    @NotNull
    private final Collection stashes;
    private final boolean keepIndex;
    private final boolean includeUntrackedFiles;
    @Nullable
    private final String message;

    /**
     * @param stashes the DataSources whose repositories are stashed
     */
    SaveStashCollectionTask(@NotNull Collection stashes, boolean keepIndex, boolean includeUntrackedFiles, @Nullable String message) {
        this.stashes = stashes;
        this.keepIndex = keepIndex;
        this.includeUntrackedFiles = includeUntrackedFiles;
        this.message = message;
    }

    /**
     * The paths of all repositories stashed, so the queue runs nothing else on them meanwhile.
     */
    @Override
    @NotNull
    public Set getRepositoryNames() {
        final Set names = new LinkedHashSet();
        for (Object stash : stashes) {
            names.add(((DataSource) stash).getRepository().getPath());
        }
        return names;
    }

    /**
     * Runs a stash save for each repository.
     *
     * @return the result to run afterwards, or null
     */
    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull ChangeListener5 listener,
                          @NotNull CommitOptions2 options, @NotNull ProgressMonitor monitor) throws GitException2 {
        final Set<Repository7> repositories = new LinkedHashSet<>();
        for (Object stash : stashes) {
            repositories.add(((DataSource) stash).getRepository());
        }
        final List<Result> results = new ArrayList<>();
        for (Repository7 repository : repositories) {
            final Result result = new StashSaveTask(repository, keepIndex, includeUntrackedFiles, false, message)
                    .execute(factory, output, listener, options, monitor);
            if (result != null) {
                results.add(result);
            }
        }
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
