/*
 * Initializes SVN-external submodules by cloning each one into its work-tree directory. run builds
 * a SvnSubmoduleStatus with status checking on, narrowed to one name or path if either is set.
 * That status hands each matching external to a SvnSubmoduleInitHandler, which calls back
 * initializeSubmodule. initializeSubmodule acts only on NOT_INITIALIZED submodules whose parent
 * URL resolved: it creates the directory, passes the URL through the injected mapper, and runs a
 * checkout clone using the shared EOL settings and the recursive flag.
 */
package norterex;

import java.io.File;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleInit extends AbstractOperation {

    /**
     * Passed unchanged to every SvnCloneOperation started by initializeSubmodule.
     */
    private final EolSettings sharedContext;
    private final SvnSubmoduleUrlMapper urlMapper;
    /**
     * Name and path filters exclude each other: each setter clears the other one, and prepare
     * asserts that at most one is set.
     */
    private String submodulePath;
    private String submoduleName;
    /**
     * Forwarded to each clone's setRecursive; false unless it is set.
     */
    private boolean recursive;

    public SvnSubmoduleInit(@NotNull GitSvnRepository repo, @NotNull EolSettings cached, @NotNull SvnSubmoduleUrlMapper urlMapper) {
        super(repo);
        this.urlMapper = urlMapper;
        submoduleName = null;
        submodulePath = null;
        sharedContext = cached;
    }

    @Override
    protected void run(final SvnProgressMonitor monitor) {
        final SvnSubmoduleStatus originalSubmodule = new SvnSubmoduleStatus(repo);
        if (submoduleName != null) originalSubmodule.setSubmoduleName(submoduleName);

        if (submodulePath != null) originalSubmodule.setSubmodulePath(submodulePath);

        final RepositoryPaths id = repo.getGitDir();
        // Status checking must be on; without it every submodule reports UNKNOWN and
        // initializeSubmodule only logs a warning for it.
        originalSubmodule.setCheckStatus(true);
        // The handler captures the monitor and this repository's git dir paths so that
        // initializeSubmodule can locate each submodule's directory.
        originalSubmodule.setHandler(new SvnSubmoduleInitHandler(this, monitor, id));
        originalSubmodule.start(monitor);
    }

    @Override
    protected void prepare() {
        Checks.assertTrue((submoduleName == null) || (submodulePath == null));
    }

    /**
     * Setting a name drops any path filter set earlier, so whichever setter is called last decides
     * the filter.
     */
    public void setSubmoduleName(String submoduleName) {
        this.submoduleName = submoduleName;
        submodulePath = null;
    }

    public void setSubmodulePath(String submodulePath) {
        this.submodulePath = submodulePath;
        submoduleName = null;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @SneakyThrows
    final void initializeSubmodule(SvnSubmoduleInfo originalSubmodule, SvnExternalDefinition ext, SvnProgressMonitor monitor,
                                   RepositoryPaths repositoryHolder, @Nullable RepositoryUrl parentUrl) {
        Checks.assertNotNull(originalSubmodule);

        if (originalSubmodule.getStatus() == SvnSubmoduleState.UNKNOWN) {
            Checks.getLogger().warn("Cannot initialize svn submodule \"" + ext.getName() + "\" with unknown status");
            return;
        }

        // Submodules that are already OK, SWITCHED, NO_HEAD or mismatched are left untouched.
        if (originalSubmodule.getStatus() != SvnSubmoduleState.NOT_INITIALIZED) return;

        if (parentUrl == null) {
            Checks.getLogger().warn("Cannot initialize svn submodule \"" + ext.getName() + "\": cannot resolve its url " + ext.getUrl());
            return;
        }

        // A null work-tree file means the normalized external path was not accepted, so the
        // submodule is skipped with a warning instead of being created.
        final File submoduleDir = repositoryHolder.getWorkTreeFile(repo.getEolPolicy().normalizePath(ext.getPath()));
        if (submoduleDir == null) {
            Checks.getLogger().warn("Attepting to access to path " + ext.getPath() + ", not initializing such a submodule");
            return;
        }

        if (!submoduleDir.exists()) SvnFileUtils.getOrCreateDir(submoduleDir);

        // The default mapping is built from the resolved parent URL and the external's peg
        // revision kind; the mapper may replace it, and IDENTITY keeps it as is.
        final SvnUrlMapping urlAndBranch = new SvnUrlMapping(parentUrl, ext.getPegRevisionKind(), parentUrl);
        final SvnUrlMapping remoteUrl = urlMapper.mapUrl(ext.getPath(), urlAndBranch);
        final RepositoryUrl mappedUrl = RepositoryUrl.resolveAgainst(remoteUrl.getRootUrl(), remoteUrl.getTarget().getUrl(), parentUrl);

        // A null resolution aborts the whole operation with a CommitWalkException instead of
        // skipping only this submodule.
        if (mappedUrl == null) {
            throw new CommitWalkException("Cannot initialize svn submodule to url " + remoteUrl.getTarget().getUrl() + ": it contradicts the registered url " + mappedUrl);
        }

        // preferredUrl is set only when the resolved URL differs from the mapping's target URL;
        // when they are equal, it stays null.
        final RepositoryUrl preferredUrl = remoteUrl.getTarget().getUrl().equals(mappedUrl) ? null : mappedUrl;
        final GitSvnRepository subRepo = GitSvnRepository.open(submoduleDir, null, repo.getSvnSettings());
        // The sub-repository is closed in the finally block even when the clone throws.
        try {
            SvnCloneOperation op = new SvnCloneOperation(subRepo, remoteUrl.getTarget().getUrl(), remoteUrl.getLayout(), ext.getDepth(), sharedContext);
            op.setPreferredUrl(preferredUrl);
            op.setCheckout(true);
            op.setRecursive(recursive);
            op.start(monitor);
        } finally {
            subRepo.close();
        }
    }
}
