/*
 * Collects the SVN externals of a git-svn working tree and answers status, revision and location
 * queries about them by repository path. scan opens the SVN repository and runs a status check
 * whose handler fills a map from external definition to SubmoduleSnapshot. It then wraps that map
 * with the root directory, and the query methods only read the map. Definitions whose path is
 * already in the Git index are left out, because they are Git submodules.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * It is used to perform a status query of SVN submodules.
 */
public class SubmoduleScanner {
    /**
     * Read once from Settings when the class loads, defaulting to false.
     */
    public static final boolean SCAN_NON_SVN_PARENTS =
            Settings.getBoolean("svn.scanSubmodulesForNonSvnParents", false);

    public static SubmoduleScanner create(Path root) {
        return new SubmoduleScanner(new HashMap<>(), root);
    }

    /**
     * <p>Scans a repository for SVN submodules and their statuses.
     * If no submodules are found, the result is empty.
     * </p>
     * <p>A repository without SVN remotes is only scanned if both
     * {@code scanNonSvnParents} and {@link SubmoduleScanner#SCAN_NON_SVN_PARENTS} are set.
     * </p>
     */
    @org.jetbrains.annotations.NotNull
    public static SubmoduleScanner scan(@NotNull SubmoduleContext ctx, boolean scanNonSvnParents, GitCredentials credentials) throws OperationFailedException {
        Map entries = new HashMap();
        Path dir = ctx.getDirectory();
        // A directory that is not an SVN repository yields a scanner with an empty map rather than
        // an error.
        if (!LocalGitRepository.isSvnRepository(dir)) {
            return new SubmoduleScanner(entries, dir);
        }
        try {
            IndexState workTree = ctx.getWorkTree();
            GitSvnRepository svnRepo = GitSvnRepository.open(dir.toFile(), SvnAuthCallback.DEFAULT, new CredentialsAdapter(credentials));
            try {
                // Without SVN remotes, scanning continues only when both the system setting and
                // the caller's flag are true.
                if (!svnRepo.hasRemotes() && (!SCAN_NON_SVN_PARENTS || !scanNonSvnParents)) {
                    return new SubmoduleScanner(entries, dir);
                }
                SvnSubmoduleStatus status = new SvnSubmoduleStatus(svnRepo);
                status.setCheckStatus(true);
                status.setHandler((si, def, subHead) -> {
                    // Definitions without a resolved head, ignored ones, and paths present in the
                    // Git index are all skipped.
                    if (subHead == null) {
                        return;
                    }
                    if (si.isIgnored()) {
                        return;
                    }
                    if (RepoPath.hasNoDoubleSlash(def.getPath()) && workTree.hasEntry(RepoPath.fromAbsolute(def.getPath()), null)) {
                        /* this is actually a Git submodule --- not a real SVN one */
                        return;
                    }
                    // The snapshot pairs the status with a LogRange from the sub head to the
                    // definition's revision.
                    entries.put(def, new SubmoduleSnapshot(si, LogRange.of(subHead, def.getRevision())));
                });
                status.start(SvnProgressMonitor.NONE);
            } finally {
                // Closed in all cases, including the early return for repositories without
                // remotes.
                svnRepo.close();
            }
            return new SubmoduleScanner(entries, dir);
        } catch (CommitWalkException ex) {
            // ErrorTranslator may also throw an unchecked exception instead of returning one.
            throw ErrorTranslator.translate(ex);
        }
    }

    /**
     * Filled only by scan before construction; no method here changes it.
     */
    private final Map<SvnExternalDefinition, SubmoduleSnapshot> entries;
    private final Path root;

    private SubmoduleScanner(Map<SvnExternalDefinition, SubmoduleSnapshot> entries, Path root) {
        this.entries = entries;
        this.root = root;
    }

    public Set getSubmodulePaths() {
        Set result = new HashSet();
        for (SvnExternalDefinition repo : entries.keySet()) {
            result.add(RepoPath.fromAbsolute(repo.getPath()));
        }
        return result;
    }

    /**
     * Returns the SVN modules file of the work tree, formatted relative to root.
     */
    public RepoPath getSuperprojectPath() {
        return PathFormatter.format(root, RepositoryPaths.forWorkTree(root.toFile()).getSvnModulesFile().toPath());
    }


    /**
     * Returns false both for unknown paths and for known ones in any state other than SWITCHED.
     */
    public boolean isSwitched(RepoPath repoPath) {
        SvnExternalDefinition def = findEntry(repoPath);
        if (def == null) {
            return false;
        }
        SubmoduleSnapshot si = entries.get(def);
        return si != null && si.getStatus().getKind() == SvnSubmoduleState.SWITCHED;
    }

    @Nullable
    public StatusInfo getHeadInfo(RepoPath repoPath) {
        SvnExternalDefinition def = findEntry(repoPath);
        if (def == null) {
            return null;
        }
        SubmoduleSnapshot si = entries.get(def);
        return si != null ? si.status : null;
    }

    @Nullable
    public LogRange getRevision(RepoPath repoPath) {
        SvnExternalDefinition def = findEntry(repoPath);
        if (def == null) {
            return null;
        }
        SubmoduleSnapshot si = entries.get(def);
        return si != null ? si.revision : null;
    }

    @Nullable
    public SubmoduleLocation getLocation(RepoPath repoPath) {
        SvnExternalDefinition def = findEntry(repoPath);
        if (def == null) {
            return null;
        }
        SubmoduleSnapshot si = entries.get(def);
        if (si == null) {
            return null;
        }
        // The parent path comes from the definition's root URL provider when present, and
        // otherwise from the trunk of its branch layout.
        SvnBranchLayout layout = def.getPegRevisionKind();
        BranchBinding root = def.getRootUrlProvider();
        RepoPath parentPath;
        if (root != null) {
            parentPath = RepoPath.fromAbsolute(root.getSvnPath());
        } else {
            parentPath = RepoPath.fromAbsolute(layout.getTrunk().getSvnPath());
        }
        return new SubmoduleLocation(si.revision, layout, parentPath);
    }

    @NotNull
    public List getSummaries() {
        List result = new ArrayList();
        for (SvnExternalDefinition repo : entries.keySet()) {
            SubmoduleSnapshot snapshot = entries.get(repo);
            SvnSubmoduleState kind = snapshot.getStatus().getKind();
            // Any state other than OK or NOT_INITIALIZED counts as dirty, so an uninitialized
            // external is reported clean.
            boolean isDirty = (kind != SvnSubmoduleState.OK && kind != SvnSubmoduleState.NOT_INITIALIZED);
            result.add(new NamedRef(
                    RepoPath.fromAbsolute(repo.getPath()),
                    snapshot.getRevision(),
                    isDirty
            ));
        }
        return result;
    }

    @Nullable
    private SvnExternalDefinition findEntry(RepoPath path) {
        // Linear search that rebuilds a RepoPath for each definition; with duplicate paths, the
        // first one in HashMap order wins.
        for (SvnExternalDefinition def : entries.keySet()) {
            if (RepoPath.fromAbsolute(def.getPath()).equals(path)) {
                return def;
            }
        }
        return null;
    }

}
