package norterex;

import java.util.List;

/**
 * Decides whether a fetched revision whose tree equals its only parent's still gets a commit of
 * its own.
 */
public interface LogHandler {

    /**
     * Every SVN revision that touches the branch becomes a commit, as with git-svn.
     */
    LogHandler DEFAULT = (repository, remote, branch, entry, parents, remoteBranch, upToDate) -> true;

    boolean resolve(GitSvnRepository repository, SvnRemote remote, BranchBinding branch, CommitEntry entry,
                    List parents, boolean remoteBranch, boolean upToDate);
}
