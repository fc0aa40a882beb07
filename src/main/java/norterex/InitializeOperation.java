/*
 * Sets up a Git repository bound to a Subversion remote and records that remote's settings in the
 * repository's metadata store. prepare checks that the locator, its root, the layout and the
 * remote are present, and run does the work. run does nothing when skipIfExists is on and the
 * remote already exists, and it throws when requireReachable is on and the connection check fails.
 * The spool flag follows the EOL settings unless setSpool is called afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InitializeOperation extends AbstractOperation {
    private RootLocator locator;
    private final SvnBranchLayout layout;
    private final RemoteName remote;
    private EolSettings eolSettings;
    private boolean spool;
    private String rewriteUuid;
    private boolean requireReachable;
    private boolean skipIfExists;
    private String refSpec;
    private boolean shared;
    private boolean createDirs;
    private boolean updateRemote;
    private int attributesThreshold;
    private int mode;

    public InitializeOperation(GitSvnRepository repository, RepositoryUrl url, SvnBranchLayout layout, RemoteName remote, @NotNull EolSettings eolSettings) {
        // Wraps a plain URL as the locator's root with no second URL; setUrl can fill in the
        // second one later.
        this(repository, new DefaultUrlProvider(url, (RepositoryUrl)null), layout, remote, eolSettings);
    }

    public InitializeOperation(GitSvnRepository repository, RootLocator locator, SvnBranchLayout layout, RemoteName remote, EolSettings eolSettings) {
        super(repository);
        this.locator = locator;
        this.layout = layout;
        this.remote = remote;
        this.eolSettings = eolSettings;
        this.applyEolSettings(eolSettings);
    }

    @Override
    protected void prepare() {
        Checks.notNull(this.locator);
        Checks.notNull(this.locator.getRoot());
        Checks.notNull(this.layout);
        Checks.notNull(this.remote);
    }

    @Override
    public void run(SvnProgressMonitor monitor) {
        // With skipIfExists off, the remote's presence is not looked up at all; with it on, an
        // existing remote makes run return without changes.
        if (!this.skipIfExists || this.repo.getRemoteConfig().findRemote(this.remote) == null) {
            SvnRemoteSettings remoteSettings = new SvnRemoteSettings(this.remote, this.locator, this.layout, this.rewriteUuid, this.shared);
            // A remote context is built for the connection check only when requireReachable is
            // set.
            if (!this.requireReachable || this.repo.createRemoteContext(remoteSettings).checkConnection()) {
                this.repo.initialize(remoteSettings, this.createDirs, this.spool, this.refSpec, this.eolSettings);
                ConfigStore configStore = this.repo.getMetadata();
                configStore.setEolSettings(this.eolSettings);
                configStore.setRemote(this.remote, this.updateRemote);
                // Zero means the stored threshold is not set here. init sets it to
                // GitSvnRepository.DEFAULT_ATTRIBUTES_THRESHOLD, so a caller must pass 0
                // explicitly to skip it.
                if (this.attributesThreshold != 0) {
                    configStore.setAttributesThreshold(this.attributesThreshold);
                }

                // Same zero-means-skip rule for the mode.
                if (this.mode != 0) {
                    configStore.setMode(this.mode);
                }

                configStore.save();
            } else {
                throw new CommitWalkException("Not creating repository at " + this.repo.getGitDir().getWorkTree().getAbsolutePath() + ": SVN repository is unreachable");
            }
        }
    }

    /**
     * Resets the optional settings; spool, updateRemote and the EOL settings are not touched here.
     */
    @Override
    protected void init() {
        this.setRequireReachable(false);
        this.setSkipIfExists(false);
        this.setRewriteUuid((String)null);
        this.setRefSpec((String)null);
        this.setShared(false);
        this.setCreateDirs(false);
        this.setAttributesThreshold(GitSvnRepository.DEFAULT_ATTRIBUTES_THRESHOLD);
        this.setMode(GitSvnRepository.DEFAULT_MODE);
    }

    public void setRequireReachable(boolean requireReachable) {
        this.requireReachable = requireReachable;
    }

    public void setSkipIfExists(boolean skipIfExists) {
        this.skipIfExists = skipIfExists;
    }

    public void setUrl(@Nullable RepositoryUrl url) {
        // Only a locator built as DefaultUrlProvider may have its URL replaced; the root is kept
        // and a new locator object is built around it.
        Checks.check(this.locator instanceof DefaultUrlProvider);
        this.locator = new DefaultUrlProvider(this.locator.getRoot(), url);
    }

    public void setRewriteUuid(@Nullable String rewriteUuid) {
        this.rewriteUuid = rewriteUuid;
    }

    public void setSpool(boolean spool) {
        this.spool = spool;
    }

    public void setRefSpec(@Nullable String refSpec) {
        this.refSpec = refSpec;
    }

    public void setShared(boolean share) {
        this.shared = share;
    }

    public void setCreateDirs(boolean createDirs) {
        this.createDirs = createDirs;
    }

    public void setUpdateRemote(boolean updateRemote) {
        this.updateRemote = updateRemote;
    }

    public void setAttributesThreshold(int threshold) {
        this.attributesThreshold = threshold;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Spool is on exactly when every EOL processing flag is off: EolSettings.DEFAULT turns it on,
     * and setting any flag turns it off.
     */
    private void applyEolSettings(EolSettings settings) {
        this.eolSettings = settings;
        this.setSpool(this.eolSettings.isDefault());
    }
}
