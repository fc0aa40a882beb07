package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git bisect commands on a repository; each runs as a command of the window's queue.
 */
public class Bisect {
    /**
     * The state of a bisect in progress, or null when none runs.
     */
    @Nullable
    public static BisectState getState(@NotNull FileNode repository) {
        final RepositoryFacade facade = repository.getRepositoryFacade();
        if (facade == null) {
            return null;
        }
        final BisectState state = BisectState.load(facade.getRepository());
        return state != null && state.getStart() != null ? state : null;
    }

    /**
     * A bisect can start on a valid repository where none is in progress.
     */
    public static boolean canStart(@NotNull FileNode repository) {
        return repository.getStatus() == RepositoryStatus.VALID && getState(repository) == null;
    }

    public static void start(@NotNull FileNode repository, @NotNull RepoView view) {
        view.getFileTree().enqueue((clientFactory, output, listener, progress) -> {
            try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
                environment.newBisectCommand().start(listener);
            }
            return null;
        });
    }

    /**
     * Marks the given commits, or HEAD when none are given, as good.
     */
    public static void markGood(@Nullable List commits, @NotNull FileNode repository, @NotNull RepoView view) {
        view.getFileTree().enqueue((clientFactory, output, listener, progress) -> {
            try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
                final BisectCommand command = environment.newBisectCommand();
                if (commits == null || commits.isEmpty()) {
                    command.good(null, listener);
                } else {
                    for (Object commit : commits) {
                        command.good((CommitId) commit, listener);
                    }
                }
            }
            return null;
        });
    }

    /**
     * Marks the given commits, or HEAD when none are given, as bad.
     */
    public static void markBad(@Nullable List commits, @NotNull FileNode repository, @NotNull RepoView view) {
        view.getFileTree().enqueue((clientFactory, output, listener, progress) -> {
            try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
                final BisectCommand command = environment.newBisectCommand();
                if (commits == null || commits.isEmpty()) {
                    command.bad(null, listener);
                } else {
                    for (Object commit : commits) {
                        command.bad((CommitId) commit, listener);
                    }
                }
            }
            return null;
        });
    }

    public static void reset(@NotNull FileNode repository, @NotNull RepoView view) {
        view.getFileTree().submit(new BisectResetCommand(repository), new TaskName("Bisect Reset"));
    }
}
