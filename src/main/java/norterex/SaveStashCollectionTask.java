package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves a stash of the given files in each of their repositories, with the same message and
 * options; the stashes are saved one repository after the other.
 */
final class SaveStashCollectionTask implements Operation<ClientEnvironmentFactory> {
    @NotNull
    private final Collection stashes;
    private final boolean keepIndex;
    private final boolean includeUntrackedFiles;
    @Nullable
    private final String message;

    /**
     * @param stashes the DataSources of the files to stash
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
     * Runs a stash save of the given files for each repository.
     *
     * @return the result to run afterwards, or null
     */
    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final Map<RootedRepository, List<String>> paths = new LinkedHashMap<>();
        for (Object stash : stashes) {
            final DataSource file = (DataSource) stash;
            paths.computeIfAbsent(file.getRepository(), repository -> new ArrayList<>()).add(file.getPath().getNativePath());
        }
        for (Map.Entry<RootedRepository, List<String>> entry : paths.entrySet()) {
            options.setText(Messages.translate("Saving stash"));
            try (RepositoryClientEnvironment environment = factory.createClientEnvironment(entry.getKey())) {
                environment.newStashCommand().saveStash(keepIndex, includeUntrackedFiles, message, entry.getValue(), output.getMode());
            }
            listener.notifyChanged(new DataSourceImpl(entry.getKey(), RepoPath.ROOT), ChangeKind.ALL, false);
        }
        return null;
    }
}
