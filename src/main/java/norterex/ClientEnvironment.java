package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.miratra.git.core.executable.CgGitExecutable;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment Git commands of a window run in: the process launchers, the global client
 * settings, plugins, caches and the executor that runs work off the UI thread. An environment bound to a directory also gives access to
 * the repository there.
 */
public final class ClientEnvironment implements EnvironmentSource {

    @NotNull
    private final ProcessLauncher launcher;
    @NotNull
    private final ProcessLauncher elevatedLauncher;
    @NotNull
    private final ClientEnvironmentConfig globals;
    @NotNull
    private final Plugins plugins;
    @NotNull
    private final CacheService cacheService;
    @NotNull
    private final BackgroundContext actionSet;
    @Nullable
    private final Path directory;

    public ClientEnvironment(@NotNull ProcessLauncher launcher, @NotNull ProcessLauncher elevatedLauncher,
                             @NotNull ClientEnvironmentConfig globals, @NotNull Plugins plugins,
                             @NotNull CacheService cacheService, @NotNull BackgroundContext actionSet) {
        this(launcher, elevatedLauncher, globals, plugins, cacheService, actionSet, null);
    }

    private ClientEnvironment(@NotNull ProcessLauncher launcher, @NotNull ProcessLauncher elevatedLauncher,
                              @NotNull ClientEnvironmentConfig globals, @NotNull Plugins plugins,
                              @NotNull CacheService cacheService, @NotNull BackgroundContext actionSet, @Nullable Path directory) {
        this.launcher = launcher;
        this.elevatedLauncher = elevatedLauncher;
        this.globals = globals;
        this.plugins = plugins;
        this.cacheService = cacheService;
        this.actionSet = actionSet;
        this.directory = directory;
    }

    /**
     * A repository that cannot be checked against its remote, because it is not valid.
     */
    public static boolean isSkipped(@NotNull LocalGitRepository repository, @NotNull FileFilters settings) {
        return !repository.isValid();
    }

    @NotNull
    @Override
    public ClientEnvironmentConfig createClientEnvironmentGlobals() {
        return globals;
    }

    /**
     * The globals of commands that may ask the user in the parent, e.g. for SSH host keys and
     * passwords; the shared globals belong to background work, which asks nothing.
     */
    @NotNull
    public ClientEnvironmentConfig createClientEnvironmentGlobals(@NotNull DialogParent parent) {
        final ContextOwner owner = launcher.getOwner();
        return owner != null ? owner.createEnvironmentConfig(false, parent) : globals;
    }

    @NotNull
    public ClientEnvironmentConfig getConfig() {
        return globals;
    }

    /**
     * The same environment, bound to the given directory.
     */
    @NotNull
    public ClientEnvironment forDirectory(@NotNull Path directory) {
        return new ClientEnvironment(launcher, elevatedLauncher, globals, plugins, cacheService, actionSet, directory);
    }

    @NotNull
    public Path getDirectory() {
        return Assertions.assertNotNull(directory);
    }

    public boolean isRepository() {
        return directory != null && JGitRepository.looksLikeRepository(directory);
    }

    /**
     * The repository in the bound directory.
     */
    @NotNull
    public LocalGitRepository getRepository() {
        return globals.getPool().open(getDirectory());
    }

    /**
     * The file system rules of the configured Git executable.
     */
    @NotNull
    public FileFilters getGitSettings() {
        return CgGitExecutable.getFileFilters(globals.getGitExecutable().getPath());
    }

    /**
     * What Git commands run for this environment open repositories with: its file system rules.
     */
    @NotNull
    public GitCredentials getCredentials() {
        return this::getGitSettings;
    }

    @NotNull
    public Submodules getSubmodules() {
        return new Submodules(getDirectory());
    }

    /**
     * The submodules registered in the index of the bound repository.
     */
    public static final class Submodules {
        @NotNull
        private final Path directory;

        Submodules(@NotNull Path directory) {
            this.directory = directory;
        }

        /**
         * The paths of the registered submodules the filter accepts; with recursive set, those of
         * nested submodules too, relative to this repository.
         */
        @NotNull
        public List<RepoPath> list(boolean recursive, @NotNull Predicate<RepoPath> filter, @NotNull CancelToken cancelToken) throws GitException {
            final List<RepoPath> result = new ArrayList<>();
            collect(directory, RepoPath.ROOT, recursive, filter, cancelToken, result);
            return result;
        }

        private static void collect(@NotNull Path workTree, @NotNull RepoPath base, boolean recursive, @NotNull Predicate<RepoPath> filter,
                                    @NotNull CancelToken cancelToken, @NotNull List<RepoPath> result) throws GitException {
            try (Repository repository = new FileRepositoryBuilder().setWorkTree(workTree.toFile()).setMustExist(true).build();
                 SubmoduleWalk walk = SubmoduleWalk.forIndex(repository)) {
                while (walk.next()) {
                    CancelledException.throwIfCancelled(cancelToken);
                    final RepoPath path = RepoPath.resolve(base, RepoPath.fromRelative(walk.getPath()));
                    if (!filter.test(path)) {
                        continue;
                    }
                    result.add(path);
                    final Path submoduleDir = workTree.resolve(walk.getPath());
                    if (recursive && JGitRepository.looksLikeRepository(submoduleDir)) {
                        collect(submoduleDir, path, true, filter, cancelToken, result);
                    }
                }
            } catch (IOException e) {
                throw new GitException(e);
            }
        }
    }
}
