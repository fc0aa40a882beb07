/*
 * Deletes a Subversion branch by running a forced SvnCommitOperation whose old and new ids are
 * both the zero ref. run first resolves the branch, which fetches its history and sets
 * branchTarget. It then builds a remote context and commits at the last fetched revision.
 * buildMessage reads branchTarget, so it needs resolveBranch to have run first.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BranchDeleteOperation extends AbstractOperation {
    private final Branch branchName;
    /**
     * Null until resolveBranch fetches the branch; buildMessage dereferences it.
     */
    private BranchBinding branchTarget;
    private final RemoteName startPoint;
    /**
     * The constructor sets -1, which makes run use the remote's last fetched revision.
     */
    private final long maxAge;

    public BranchDeleteOperation(GitSvnRepository gitSvnRepository, @NotNull Branch name) {
        super(gitSvnRepository);
        this.branchName = name;
        this.branchTarget = null;
        this.startPoint = null;
        this.maxAge = -1L;
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        SvnRemoteSettings remoteSettings = this.resolveBranch(this.repo.getRemoteConfig(),
                this.branchName, this.startPoint);
        SvnRemote remoteInstance = this.repo.createRemoteContext(remoteSettings);
        SvnCommitOperation pusher = new SvnCommitOperation(this.repo, remoteInstance, GitObjectId.zeroRef(),
                GitObjectId.zeroRef(), this.branchTarget, this.maxAge == -1L ?
                remoteInstance.getLastFetchedRevision() : this.maxAge);
        pusher.setMessage(this.buildMessage());
        // Force is set so the deletion goes ahead as a non-fast-forward change.
        pusher.setForce(true);
        pusher.execute(monitor);
    }

    @NotNull
    private String buildMessage() {
        // With no template, the message is "Deleted branch " plus the SVN path; for branches/x
        // that gives "Deleted branch branches/x".
        String template = CommitMessageTemplates.getTemplate();
        if (template != null) {
            Map info = new HashMap();
            info.put("action", "delete");
            info.put("actiond", "deleted");
            info.put("Action", "Delete");
            info.put("Actiond", "Deleted");
            // The target gets a leading slash, so branches/x becomes /branches/x in the template.
            info.put("target", "/" + this.branchTarget.getSvnPath());
            return TemplateEngine.substitute(template, info);
        } else {
            return "Deleted branch " + this.branchTarget.getSvnPath();
        }
    }

    @Override
    protected void prepare() {
        // The checks apply only when no branch is given, when startPoint and branchTarget must be
        // supplied by other means.
        if (this.branchName == null) {
            Checks.check(this.startPoint);
            Checks.check(this.branchTarget);
        }

    }

    private SvnRemoteSettings resolveBranch(RemoteRegistry remoteRegistry, Branch branch, RemoteName startPoint) {
        if (branch == null) {
            return remoteRegistry.getExistingRemote(startPoint);
        } else {
            FetchSession resolver = this.repo.getHistory(branch);
            // The history is reset before fetching, so the binding and settings come from a fresh
            // fetch.
            resolver.reset();
            resolver.fetch();
            this.branchTarget = resolver.getBinding();
            return resolver.getSettings();
        }
    }
}
