/*
 * Walks every known git reference and reports, for each one, its SVN remote, commit, local commit
 * count and binding to a FileRevisionHandler. run stops with a warning when no SVN remote is
 * configured. For each reference, processBranch first filters by the include flags, then loads the
 * history of its resolved commit. Histories with only local commits trigger a consistency check,
 * and histories with fetched commits are matched to remote settings and reported.
 */
package norterex;

import java.util.Collection;

import lombok.SneakyThrows;
import org.jetbrains.annotations.Nullable;

public class BranchesEnumerator extends AbstractOperation {
    /**
     * A null remote disables filtering by remote, so branches of every remote are reported.
     */
    private RemoteName remote = RemoteName.DEFAULT;
    private FileRevisionHandler handler = FileRevisionHandler.DEFAULT;
    /**
     * These two flags select HEAD and all other references independently. By default only non-HEAD
     * references are reported.
     */
    private boolean includeCurrent = false;
    private boolean includeOthers = true;

    public BranchesEnumerator(GitSvnRepository repo) {
        super(repo);
    }

    @Override
    protected void run(SvnProgressMonitor pm) {
        if (repo.getRemoteConfig().getRemotes().size() == 0) {
            Diagnostics.getLogger().warn("No svn remotes found in the repository " + repo.getGitDir().getWorkTree());
            return;
        }

        enumerateBranches(pm);
    }

    private void enumerateBranches(SvnProgressMonitor pm) {
        Collection<Branch> references = repo.listKnownRefs();
        int i = 0;
        for (Branch ref : references) {
            processBranch(ref, repo.resolveCommitId(ref));
            // Progress is reported after each reference, with the count before that reference, so
            // the first call passes 0.
            pm.setProgress(i++, references.size());
        }
    }

    @Override
    protected void prepare() {
        // setHandler accepts null, so this check runs before any reference is processed.
        Diagnostics.assertNotNull(handler);
    }

    public void setIncludeCurrent(boolean includeCurrent) {
        this.includeCurrent = includeCurrent;
    }

    public void setIncludeOthers(boolean includeOthers) {
        this.includeOthers = includeOthers;
    }

    public void setRemote(@Nullable RemoteName remote) {
        this.remote = remote;
    }

    public void setHandler(FileRevisionHandler handler) {
        this.handler = handler;
    }

    @SneakyThrows
    private void processBranch(Branch branch, GitObjectId commitId) {
        Diagnostics.getLogger().debug("Branches enumeration, processing reference " + branch);
        boolean current = Branch.HEAD.equals(branch);
        // && binds tighter than ||, so a reference is skipped when it is HEAD and includeCurrent
        // is off, or when it is not HEAD and includeOthers is off.
        if (current && !includeCurrent || !current && !includeOthers) {
            // this kind of reference was not requested
            return;
        }

        Diagnostics.getLogger().debug("Walking through history");
        FetchSession fetch = repo.getObjectHistory(commitId);
        int commitNumber = fetch.getLocalCommitCount();
        Diagnostics.getLogger().debug("Walking through history finished, local commits number is " + commitNumber);

        // With no fetched commit, only HEAD is reported. It goes out with no remote, 0 commits,
        // local set, no binding and timestamp -1.
        if (fetch.isAllLocal()) {
            Diagnostics.getLogger().debug("History has no fetched commit, checking for repository consistency");
            checkRepositoryConsistency(branch, fetch.getSettings());
            Diagnostics.getLogger().debug("Consistency check finished, repository is consistent");
            if (Branch.HEAD.equals(branch))
                handler.handle(null, branch, CommitId.fromObjectId(repo.resolveCommitId(Branch.HEAD).getObjectId()), 0, true, null, -1, repo.hasTag(branch), false);
        } else {
            Diagnostics.getLogger().debug("History has no fetched commits");
            SvnRemoteSettings remoteSpec = fetch.getSettings();
            if (remoteSpec == null)
                throw new GitSvnException("No remote matches " + fetch.getRemoteUrl() + " (commit " + commitId + " of " + branch
                        + "), check configuration of repository at " + repo.getGitDir().getWorkTree());

            Diagnostics.getLogger().debug("Corresponding remote config found");

            RemoteName resolvedName = remoteSpec.getUrl();
            // Remote settings were found, so the branch is reported only when no remote filter is
            // set or the settings' URL equals it.
            if (remote == null || resolvedName.equals(remote)) {
                SvnBranchLayout refAndTags = remoteSpec.getRefSpec();
                Diagnostics.getLogger().debug("Checking if branch is local");
                // A branch is local when the remote's branch layout has no entry for it.
                boolean local = refAndTags.findBranchByPath(branch) == null;
                Diagnostics.getLogger().debug("Branch is " + (local ? "local" : "remote"));
                BranchBinding binding = fetch.getBinding();
                Diagnostics.assertNotNull(binding);
                if (binding == null)
                    commitNumber = 0;

                Diagnostics.getLogger().debug("Checking is the branch is configured to track another branch");
                boolean linked = repo.hasTag(branch);
                Diagnostics.getLogger().debug("Branch is" + (linked ? "" : " not") + " configured to track another branch");
                // Configured means the layout defines a branch list at all, regardless of whether
                // this branch is in it.
                boolean configured = refAndTags.getBranches() != null;
                long indexingTimestamp = fetch.getLatestRevision();
                handler.handle(resolvedName, branch, CommitId.fromObjectId(commitId.getObjectId()), commitNumber, local, binding, indexingTimestamp, linked, configured);
            }
        }

        Diagnostics.getLogger().debug("Finished processing of branch " + branch);
    }

    /**
     * Runs only when the history yields no remote settings. A branch that some remote's layout
     * still claims has lost its fetched commits, so the repository is reported as inconsistent.
     */
    private void checkRepositoryConsistency(Branch branch, SvnRemoteSettings remoteSpec) throws GitSvnException {
        if (remoteSpec != null)
            return;

        for (SvnRemoteSettings remoteConfig2 : (Collection<SvnRemoteSettings>) repo.getRemoteConfig().getRemotes()) {
            if (remoteConfig2.getRefSpec().findBranchByPath(branch) != null)
                throw new GitSvnException("Repository at " + repo.getGitDir().getWorkTree() + " is inconsistent (remote reference \"" + branch + "\" corresponds to SVN remote \"" +
                        remoteConfig2.getUrl() + "\", but has no fetched SVN commit). \n\n" + "Please re-clone the repository from scratch");
        }
    }
}
