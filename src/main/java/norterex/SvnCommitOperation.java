package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Sends the change from one commit to another to the SVN branch of a binding as one SVN commit.
 * A change to the zero commit removes the branch: its directory is deleted in SVN.
 */
public final class SvnCommitOperation {
    @NotNull
    private final GitSvnRepository repo;
    @NotNull
    private final SvnRemote remote;
    @NotNull
    private final ObjectRef2 oldCommit;
    @NotNull
    private final ObjectRef2 newCommit;
    @NotNull
    private final BranchBinding target;
    private final long baseRevision;
    @Nullable
    private String message;
    private boolean force;

    /**
     * @param baseRevision the revision the change is based on; SVN refuses the commit when the
     *                     branch changed after it, unless forced
     */
    public SvnCommitOperation(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote, @NotNull ObjectRef2 oldCommit,
                              @NotNull ObjectRef2 newCommit, @NotNull BranchBinding target, long baseRevision) {
        this.repo = repo;
        this.remote = remote;
        this.oldCommit = oldCommit;
        this.newCommit = newCommit;
        this.target = target;
        this.baseRevision = baseRevision;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    /** Skips the check that the branch is still at the base revision. */
    public void setForce(boolean force) {
        this.force = force;
    }

    /** Sends the commit; returns the new SVN revision. */
    public long execute(@NotNull ProgressMonitor2 monitor) throws GitSvnException {
        if (!newCommit.equals(ObjectRef2.zeroRef())) {
            throw new GitSvnException("Only the removal of branch " + target.getSvnPath() + " can be sent as a single commit; "
                + "commit " + newCommit + " has to be pushed");
        }
        monitor.checkCancelled();
        final SVNRepository repository = remote.getRepository();
        try {
            repository.setLocation(remote.getRootLocation().getUrl(), false);
            final ISVNEditor editor = repository.getCommitEditor(message != null ? message : "", null, false, null);
            try {
                editor.openRoot(-1);
                editor.deleteEntry(target.getSvnPath(), force ? -1 : baseRevision);
                editor.closeDir();
                final SVNCommitInfo info = editor.closeEdit();
                return info.getNewRevision();
            } catch (SVNException e) {
                editor.abortEdit();
                throw e;
            }
        } catch (SVNException e) {
            throw GitSvnException.wrap(e);
        }
    }
}
