/*
 * Fetches a Subversion branch into the Git repository and checks it out. runCheckout backs up the
 * remote settings under backup-remote and re-roots the remote at the target branch when the layout
 * check fails. It then picks the revision and, unless skipCheckout is set, fetches and records the
 * resulting state. When the EOL settings and the .gitattributes blob are both judged large, the
 * fetch is redone after the EOL settings are rewritten, the repository reopened, core.autocrlf
 * set, and the fetch state and matching refs cleared. A local branch is checked out last when the
 * fetch options name one.
 */
package norterex;

import java.util.Collection;

import org.eclipse.jgit.errors.LargeObjectException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckoutOperation extends AbstractOperation {
    /**
     * Size limit in bytes (131072 is 128 KiB) for the .gitattributes blob; it is static, so
     * setLargeFileThreshold changes it for every instance.
     */
    private static long largeFileThreshold = 131072L;
    private final BranchBinding targetSpec;
    private final RemoteName startPoint;
    private final long timestamp;
    private final boolean skipCheckout;
    private final GitSvnRewriteHooks context;
    /**
     * runTask gives each fetcher updateSpec.copy(), and runUpdate reads its options for the local
     * checkout.
     */
    private FetchSettings updateSpec;
    /**
     * init sets this to ALL; runTask passes it to the fetcher as the path filter.
     */
    private FetchedCommitListener progressSink;

    public CheckoutOperation(GitSvnRepository repo, RemoteName startPoint, BranchBinding targetSpec, long timestamp, boolean skipCheckout, GitSvnRewriteHooks listener) {
        super(repo);
        this.targetSpec = targetSpec;
        this.startPoint = startPoint;
        this.timestamp = timestamp;
        this.skipCheckout = skipCheckout;
        this.context = listener;
        this.updateSpec = FetchSettings.defaults();
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        this.runCheckout(monitor);
    }

    private void runCheckout(SvnProgressMonitor monitor) {
        RemoteRegistry remoteRegistry = this.repo.getRemoteConfig();
        SvnRemoteSettings existingSettings = remoteRegistry.getExistingRemote(this.startPoint);
        SvnRemote remoteContext = this.repo.createRemoteContext(existingSettings);
        // The settings are saved under backup-remote, where the history is fetched from; when the
        // layout does not match, they are then replaced.
        this.backupRemote(existingSettings);
        if (!RemoteLayoutCheck.matches(this.repo, this.startPoint)) {
            // re-root the remote at the target branch, keeping a backup of the old settings
            RepositoryUrl targetUrl = existingSettings.getRoot().child(this.targetSpec.getSvnPath());
            RepositoryUrl existingHead = existingSettings.getHead();
            RepositoryUrl targetHead = existingHead == null ? null : existingHead.child(this.targetSpec.getSvnPath());
            // The branch now sits at the remote root, so its binding gets an empty SVN path.
            SvnBranchLayout newLayout = new SvnBranchLayout(this.targetSpec.withSvnPath(""), null, null);
            SvnRemoteSettings newSettings = new SvnRemoteSettings(this.startPoint, targetUrl, newLayout, targetHead, existingSettings.getRewriteUuid(), false);
            remoteRegistry.addRemote(newSettings);
            remoteRegistry.saveAll(this.repo, this.repo.getGitConfig(), this.repo.getMetadata());
            // Later fetches must use the re-rooted settings, so the context is rebuilt from them.
            remoteContext = this.repo.createRemoteContext(newSettings);
        }

        long targetRevision = this.timestamp;
        // -1 means the revision in which the branch checked out last changed.
        if (targetRevision == -1L) {
            // Reads the head revision through a fresh context built from the registry's current
            // settings for startPoint.
            targetRevision = this.repo.createRemoteContext(remoteRegistry.getExistingRemote(this.startPoint)).getHeadRevision();
        }

        if (!this.skipCheckout) {
            this.performCheckout(monitor, remoteContext, targetRevision);
            // The commit id is read after the checkout, so the recorded state matches what was
            // fetched.
            GitObjectId commitId = this.repo.resolveCommitId(this.targetSpec.getGitReference());
            this.recordState(this.startPoint, this.targetSpec, targetRevision, commitId);
        }

    }

    private void performCheckout(@NotNull SvnProgressMonitor monitor, @NotNull SvnRemote remote, long targetRevision) {
        this.runTask(targetRevision, monitor);
        EolSettings eol = this.repo.getMetadata().getEolSettings();
        // The fallback runs only when both the EOL settings and the .gitattributes blob are large.
        if (EolSupport.isLarge(eol) && hasLargeAttributes(this.repo, remote)) {
            Checks.log().warn(".gitattributes file is too large, trying to turn some features off and perform detached checkout again");
            EolSettings newEol = this.applyAttributes(this.repo, eol);
            // Opens and closes a second handle on the work tree so that the settings are applied
            // there as well.
            this.checkoutTemp(this.repo, eol);
            this.setAutocrlf(this.repo, newEol);
            // Clears the fetch state before the second fetch, so that fetch starts again from
            // revision zero.
            this.checkoutWith(this.repo, remote);
            this.runTask(targetRevision, monitor);
        }

        this.runUpdate(this.repo, remote);
    }

    private EolSettings applyAttributes(@NotNull GitSvnRepository repository, @NotNull EolSettings settings) {
        ConfigStore metadata = repository.getMetadata();
        // The copy is stored and saved, and the repository is reopened so that later reads see the
        // new settings.
        EolSettings eolSettings = EolSupport.copyOf(settings);
        metadata.setEolSettings(eolSettings);
        metadata.save();
        repository.reopenRepository();
        return eolSettings;
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void init() {
        this.progressSink = FetchedCommitListener.ALL;
    }

    public void setListener(FetchedCommitListener progressSink) {
        this.progressSink = progressSink;
    }

    public void setUpdateSpec(FetchSettings updateSpec) {
        this.updateSpec = updateSpec;
    }

    private boolean setAutocrlf(GitSvnRepository repo, EolSettings eolSettings) {
        boolean autocrlf = GitSvnRepository.isCrlfEnabled(eolSettings);
        GitConfigAdapter config = repo.getGitConfig();
        // Writes core.autocrlf into the Git config and saves it at once.
        config.setBoolean("core", null, "autocrlf", autocrlf);
        config.save();
        return autocrlf;
    }

    private void checkoutTemp(@NotNull GitSvnRepository repo, @NotNull EolSettings eolSettings) {
        GitSvnRepository tempRepo = GitSvnRepository.open(repo.getGitDir().getWorkTree(), SvnAuthCallback.DEFAULT, AccessChecker.DEFAULT);

        // The temporary handle is closed in finally, even if applying the settings fails.
        try {
            this.applyAttributes(tempRepo, eolSettings);
        } finally {
            tempRepo.close();
        }

    }

    private void checkoutWith(@NotNull GitSvnRepository repo, @NotNull SvnRemote svnRemote) {
        // The revision is reset first, then SVN entries and refs that the layout maps to a branch
        // are removed, so nothing stale survives into the refetch.
        this.resetOffset(svnRemote);
        this.cleanupRefs(repo, svnRemote);
        this.removeOrphans(repo, svnRemote);
    }

    private void removeOrphans(@NotNull GitSvnRepository repository, @NotNull SvnRemote remote) {
        SvnBranchLayout layout = remote.getConfig().getRefSpec();

        // Deletes every ref the remote layout maps to a branch; other refs are kept.
        for (Branch ref : (Collection<Branch>) repository.listRefs()) {
            BranchBinding branch = layout.findBranchByPath(ref);
            if (branch != null) {
                RefChangeOperation.deleteRef(repository, ref);
            }
        }

    }

    private void resetOffset(@NotNull SvnRemote remote) {
        remote.storeLastFetchedRevision(0L);
    }

    private void cleanupRefs(@NotNull GitSvnRepository repo, @NotNull SvnRemote svnRemote) {
        SvnBranchLayout layout = svnRemote.getConfig().getRefSpec();

        for (Branch ref : (Collection<Branch>) repo.listSvnFiles()) {
            BranchBinding trackingBranch = layout.findBranchByPath(ref);
            if (trackingBranch != null) {
                svnRemote.openEntry(ref).delete();
            }
        }

    }

    private void runTask(long targetRevision, @NotNull SvnProgressMonitor monitor) {
        SvnFetcher task = new SvnFetcher(this.repo, this.startPoint, this.context);
        task.setSettings(this.updateSpec.copy());
        // No branch is set and merge info is not ignored; properties are skipped during this
        // fetch.
        task.setBranch((Branch) null);
        task.setIgnoreMergeInfo(false);
        task.setRevision(targetRevision);
        // The revision and the minimal revision are both set to targetRevision.
        task.setMinimalRevision(targetRevision);
        task.setIgnoreProps(true);
        task.setPathFilter(this.progressSink);
        task.start(monitor);
    }

    private void runUpdate(GitSvnRepository repo, SvnRemote remote) {
        FetchOptions options = this.updateSpec.getOptions();
        Branch branch = options.getLocalBranch();
        // The binding is chosen in order: the options' binding, then targetSpec, then the trunk of
        // the remote layout.
        BranchBinding binding = options.getBranchBinding() == null ? (this.targetSpec == null ? remote.getConfig().getRefSpec().getTrunk() : this.targetSpec) : options.getBranchBinding();

        // A bare repository has no work tree, so nothing is checked out there, and none is either
        // when the branch or the binding is missing.
        if (branch != null && binding != null && !this.repo.isBare()) {
            // -1 means use the remote's last fetched revision instead of a fixed one.
            long svnRevision = options.getTargetRevision() == -1L ? remote.getLastFetchedRevision() : options.getTargetRevision();
            SvnFetcher.checkoutBranch(repo, this.startPoint, svnRevision, branch, binding, this.context);
        }

    }

    private void backupRemote(SvnRemoteSettings settings) {
        ConfigStore store = this.repo.getMetadata();
        // Saved and flushed before any re-rooting, so the earlier settings remain available under
        // backup-remote.
        settings.save(this.repo, store, "backup-remote");
        store.save();
    }

    private void recordState(RemoteName remoteName, BranchBinding binding, long revision, GitObjectId objectRef) {
        ConfigStore configStore = this.repo.getMetadata();
        configStore.setRecord(remoteName, binding, revision);
        configStore.setObjectRef(objectRef);
        configStore.save();
    }

    private static boolean hasLargeAttributes(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote) {
        // No commit, no .gitattributes entry, or no blob id all count as not large.
        GitObjectId commitId = findTreeFor(repo, remote.getConfig().getRefSpec());
        if (commitId == null) {
            return false;
        } else {
            GitObjectId treeId = repo.getTreeOf(commitId);
            HeadRefResolver commitCollector = new HeadRefResolver();
            commitCollector.load(repo, treeId, false);
            GitTreeEntry entry = commitCollector.findEntry(".gitattributes");
            if (entry == null) {
                return false;
            } else {
                GitObjectId blobId = entry.getObjectId();
                if (blobId == null) {
                    return false;
                } else {
                    try {
                        return isTooLarge(getBlobSize(repo, blobId));
                    } catch (LargeObjectException e) {
                        // A blob JGit refuses to load for its size is treated as too large.
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Strictly greater: with the default limit, 131072 bytes passes and 131073 is too large.
     */
    private static boolean isTooLarge(long size) {
        return size > largeFileThreshold;
    }

    private static long getBlobSize(@NotNull GitSvnRepository repository, @NotNull GitObjectId blobId) {
        return GitUtil.openBlobLoader(repository.getRepository(), blobId).getSize();
    }

    @Nullable
    private static GitObjectId findTreeFor(@NotNull GitSvnRepository repository, @NotNull SvnBranchLayout layout) {
        BranchBinding trunk = layout.getTrunk();
        if (trunk != null) {
            GitObjectId commitId = repository.findCommitId(trunk.getGitReference());
            if (commitId != null) {
                return commitId;
            }
        }

        for (Branch ref : (Collection<Branch>) repository.listRefs()) {
            BranchBinding binding = layout.findBranchByPath(ref);
            if (binding != null) {
                GitObjectId commitId = repository.findCommitId(binding.getGitReference());
                if (commitId != null) {
                    return commitId;
                }
            }
        }

        return null;
    }

    /**
     * Static setter; affects every CheckoutOperation, including those already constructed.
     */
    public static void setLargeFileThreshold(long threshold) {
        largeFileThreshold = threshold;
    }
}
