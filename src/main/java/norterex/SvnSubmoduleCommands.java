package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN submodules (externals cloned as Git-SVN repositories) of a repository's client
 * environment: registering them in the superproject's ".gitsvnextmodules" file, preparing the
 * clone of a new one, and fetching and updating a cloned one.
 */
public final class SvnSubmoduleCommands implements SubmoduleOps {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.submodule.svn");
    private static final String SECTION = "submodule";

    @NotNull
    private final RepositoryClientEnvironment environment;

    SvnSubmoduleCommands(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Registers the Git-SVN clone at the path under the name: its URL and last fetched revision are
     * written to the superproject's ".gitsvnextmodules" file.
     */
    @Override
    public void add(@NotNull String name, @NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        final FileBasedConfig modules = loadModules();
        writeDefinition(modules, name, path);
        saveModules(modules);
        listener.onInfoLine("Registered SVN submodule '" + name + "' at " + path.getUnrootedPath());
    }

    /**
     * The same as {@link #add}: registers a cloned SVN submodule under the name.
     */
    public void register(@NotNull String name, @NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        add(name, path, listener);
    }

    /**
     * Writes the URL and revision of the known SVN submodule at the path anew, e.g. after it was
     * switched or fetched further.
     */
    @Override
    public void reconfigure(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        final FileBasedConfig modules = loadModules();
        final String name = findName(modules, path);
        if (name == null) {
            throw new OperationFailedException("'" + path.getUnrootedPath() + "' is no known SVN submodule.");
        }
        writeDefinition(modules, name, path);
        saveModules(modules);
        listener.onInfoLine("Reconfigured SVN submodule '" + name + "'");
    }

    /**
     * Prepares the clone of a new SVN submodule at the path: the directory becomes a Git-SVN
     * repository with the layout's svn-remote; the revisions are fetched by the clone later. A
     * snapshot clone starts at the layout's revision instead of the beginning of the history.
     */
    public void registerSubmodule(@NotNull RepoPath path, @NotNull SubmoduleLayout layout, boolean snapshot) throws OperationFailedException {
        final File directory = resolve(path).toFile();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new OperationFailedException("Can't create the directory " + directory + ".");
        }
        final SvnBranchLayout branches = layout.getBranches() != null ? layout.getBranches() : SvnBranchLayout.INITIAL;
        try {
            final GitSvnRepository submodule = openSvnRepository(directory);
            try {
                final InitializeOperation init = new InitializeOperation(submodule, layout.getRange().getUrl(), branches,
                                                                         RemoteName.DEFAULT, EolSettings.DEFAULT);
                init.setSkipIfExists(true);
                init.start(SvnProgressMonitor.NONE);
                final long revision = layout.getRange().getRevision();
                if (snapshot && revision > 0) {
                    final ConfigStore metadata = submodule.getMetadata();
                    metadata.setMinimalRevision(RemoteName.DEFAULT, revision);
                    metadata.save();
                }
            } finally {
                submodule.close();
            }
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
        LOG.info("Registered SVN submodule " + path + " for " + layout.getSvnPath() + (snapshot ? " (snapshot)" : ""));
    }

    /**
     * The same as {@link #registerSubmodule}; the flag tells a snapshot clone.
     */
    public void applyFlag(@NotNull RepoPath path, @NotNull SubmoduleLayout layout, boolean snapshot) throws OperationFailedException {
        registerSubmodule(path, layout, snapshot);
    }

    /**
     * Fetches the SVN submodule at the path and, with update and checkout, moves its HEAD to the
     * commit of the revision the superproject's external names.
     *
     * @return whether the HEAD of the submodule changed
     */
    public boolean fetchSubmodule(@NotNull RepoPath path, boolean update, boolean checkout, @NotNull CommandListener listener,
                                  @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try {
            final GitSvnRepository submodule = openSvnRepository(resolve(path).toFile());
            try {
                final GitObjectId before = submodule.findCommitId(Branch.HEAD);
                final RepoDelegate operations = new RepoDelegate(AccessChecker.DEFAULT);
                listener.onInfoLine("Fetching SVN submodule " + path.getUnrootedPath());
                new SvnFetcher(submodule, RemoteName.DEFAULT, operations).start(new SvnProgressMonitor() {
                    @Override
                    public void report(long done, long max) {
                        progress.setProgress(done, max);
                    }

                    @Override
                    public boolean isCanceled() {
                        return monitor.isCancelled();
                    }
                });

                if (update && checkout) {
                    final GitObjectId target = findExternalCommit(path);
                    if (target != null && !target.equals(before)) {
                        new RefChangeOperation(submodule, Branch.HEAD, target).runChecked(SvnProgressMonitor.NONE);
                        operations.readTreeIntoIndex(submodule, new CommitTarget(RefName.HEAD), true);
                    }
                }
                return !Objects.equals(before, submodule.findCommitId(Branch.HEAD));
            } finally {
                submodule.close();
            }
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    /**
     * The commit of the submodule for the revision the superproject's external names, null if the
     * external or its commit is not known.
     */
    @Nullable
    private GitObjectId findExternalCommit(@NotNull RepoPath path) throws OperationFailedException {
        final GitObjectId[] commit = new GitObjectId[1];
        final SvnSubmoduleStatus status = new SvnSubmoduleStatus(environment.getSvnRepository());
        status.setSubmodulePath(path.getUnrootedPath());
        status.setCheckStatus(true);
        status.setHandler((info, external, parentUrl) -> commit[0] = info.getExternalCommit());
        status.start(SvnProgressMonitor.NONE);
        return commit[0];
    }

    private void writeDefinition(@NotNull FileBasedConfig modules, @NotNull String name, @NotNull RepoPath path) throws OperationFailedException {
        try {
            final GitSvnRepository submodule = openSvnRepository(resolve(path).toFile());
            try {
                final SvnRemoteSettings remote = submodule.getRemoteConfig().findRemote(RemoteName.DEFAULT);
                if (remote == null) {
                    throw new OperationFailedException("'" + path.getUnrootedPath() + "' is no SVN repository.");
                }
                modules.setString(SECTION, name, "path", path.getUnrootedPath());
                modules.setString(SECTION, name, "owner", "/");
                modules.setString(SECTION, name, "url", remote.getBaseUrl().toString());
                modules.setLong(SECTION, name, "revision", submodule.getMetadata().getRevisionFor(RemoteName.DEFAULT));
                modules.setString(SECTION, name, "remote", RemoteName.DEFAULT.toString());
            } finally {
                submodule.close();
            }
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    @Nullable
    private static String findName(@NotNull FileBasedConfig modules, @NotNull RepoPath path) {
        for (String name : modules.getSubsections(SECTION)) {
            if (path.getUnrootedPath().equals(modules.getString(SECTION, name, "path"))) {
                return name;
            }
        }
        return null;
    }

    @NotNull
    private FileBasedConfig loadModules() throws OperationFailedException {
        final File file = RepositoryPaths.forWorkTree(environment.getRepositoryPath().toFile()).getSvnModulesFile();
        final FileBasedConfig modules = new FileBasedConfig(file, FS.DETECTED);
        try {
            modules.load();
        } catch (IOException | ConfigInvalidException e) {
            throw new OperationFailedException("Can't read " + file + ".", e);
        }
        return modules;
    }

    private static void saveModules(@NotNull FileBasedConfig modules) throws OperationFailedException {
        try {
            modules.save();
        } catch (IOException e) {
            throw new OperationFailedException("Can't write " + modules.getFile() + ".", e);
        }
    }

    @NotNull
    private Path resolve(@NotNull RepoPath path) {
        return RepoPath.resolveIn(environment.getRepositoryPath(), path);
    }

    @NotNull
    private GitSvnRepository openSvnRepository(@NotNull File directory) {
        return GitSvnRepository.open(directory, SvnAuthCallback.DEFAULT, new CredentialsAdapter(environment.getConnection()));
    }
}
