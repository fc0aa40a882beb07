package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes the submodules of a repository: registers their URLs from .gitmodules in the
 * repository configuration ("git submodule init"). Forcing also updates the URLs of submodules that
 * were initialized before ("git submodule sync").
 */
final class InitAllRunner {

    private InitAllRunner() {
    }

    /**
     * @param paths     the submodules to initialize, null for all
     * @param recursive whether forced URL updates also go into nested submodules
     * @param prompt    when to ask before initializing; initializing asks nothing itself
     */
    static void run(@NotNull RootedRepository repository, @NotNull RepositoryClientEnvironment environment,
                    @Nullable Collection<RepoPath> paths, boolean recursive, @NotNull PromptPolicy prompt, boolean force,
                    @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull RepoContext context,
                    @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        options.setText(Messages.get("Initializing submodules"));
        runSubmodule(repository, environment, output, monitor, paths, "init");

        if (force) {
            options.setText(Messages.get("Updating submodule URLs"));
            if (recursive) {
                runSubmodule(repository, environment, output, monitor, paths, "sync", "--recursive");
            } else {
                runSubmodule(repository, environment, output, monitor, paths, "sync");
            }
        }
    }

    private static void runSubmodule(@NotNull RootedRepository repository, @NotNull RepositoryClientEnvironment environment,
                                     @NotNull Output output, @NotNull ProgressMonitor monitor,
                                     @Nullable Collection<RepoPath> paths, @NotNull String... subcommand) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        for (final String part : subcommand) {
            args.add(part);
        }
        if (paths != null) {
            args.add("--");
            for (final RepoPath path : paths) {
                args.add(path.getNativePath());
            }
        }

        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        final int exitCode = environment.execute("submodule", repository.getPath(), null, stdout, stderr,
                                                 new ByteArrayInputStream(new byte[0]), false, null, monitor,
                                                 output.getMode(), args.toArray(new String[0]));
        if (exitCode != 0) {
            throw new GitCommandException("git submodule " + subcommand[0] + " failed",
                                          new String(stderr.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
