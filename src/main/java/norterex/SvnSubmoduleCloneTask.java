/*
 * Clones a Subversion source range into a new directory as a submodule, as a repository task.
 * Execute checks that the target path does not exist yet and runs the clone with the given branch
 * layout. It then registers the clone with the remote manager, stages the modules file and
 * notifies the change listener. It returns a result that reports to the change handler later.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class SvnSubmoduleCloneTask extends RepositoryTask {

    private final DataSource repository;
    private final LogRange sourceUrl;
    private final LogRange targetUrl;
    private final SvnBranchLayout cloneOptions;
    private final DetachedFetchTracker changeHandler;

    public SvnSubmoduleCloneTask(
            DataSource repository,
            @NotNull LogRange sourceUrl,
            @NotNull LogRange targetUrl,
            @NotNull SvnBranchLayout cloneOptions,
            @NotNull DetachedFetchTracker changeHandler) {
        // The task is bound to the data source's repository; execute checks that the data source
        // it is given holds that same repository object.
        super(repository.getRepository());

        this.repository = repository;
        this.sourceUrl = sourceUrl;
        this.targetUrl = targetUrl;
        this.cloneOptions = cloneOptions;
        this.changeHandler = changeHandler;
    }

    @Override
    protected Result execute(@NotNull DataSource repoRef,
                             @NotNull RepositoryClientEnvironment environment,
                             @NotNull Output output,
                             @NotNull OperationChangeListener changeListener,
                             @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
        Assertions.check(repoRef.getRepository() == repository.getRepository());

        /* Clone as submodule */
        final Path path = DataSource.toPath(repository);
        // The clone needs a path that does not exist yet, and this check runs before any clone
        // step.
        Assertions.check(!Files.exists(path));
        CommandListener listener = output.getMode();

        // The listener, the display and the monitor go to the cloner, so its reports and a
        // cancellation reach the caller.
        new RepositoryCloner(environment.getEnvironmentFactory()).cloneRepository(
            sourceUrl, targetUrl, null,
            cloneOptions,
            path, false, listener, options, monitor
        );
        // Registering follows the clone, so a clone that throws is never registered.
        environment.getRemoteManager().register(repository.getName(), repository.getPath(), listener);

        // Only the modules file of the parent work tree is staged, because that is the file the
        // clone changes in the parent.
        RepositoryPaths paths = RepositoryPaths.forWorkTree(repoRef.getRoot().toFile());
        RepoPath modulesPath = repoRef.getRepository().resolve(paths.getSvnModulesFile().toPath());
        environment.newAddCommand().stage(
            Collections.singletonList(modulesPath),
            true, true, output.getMode(), options
        );

        changeListener.notifyChanged(repoRef, ChangeKind.ADD, true);

        changeListener.notifyChanged(repository, ChangeKind.CLONED, true);

        // The handler runs only when the caller applies the result, not during execute.
        return (parent) -> changeHandler.reportHeadCloned(repoRef.getRepository());
    }
}
