/*
 * Rewrites a merge commit and the commits merged into it onto new parents, passes the new commits
 * to a rewrite hook, then reports the tree of whatever HEAD points to afterwards. Position i pairs
 * originCommits[i] with mergeInCommits[i]: the merge copy takes every origin commit as a parent,
 * while the copy of mergeInCommits[i] sits on originCommits[i] alone.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class MergeCommitCreator {

  @SneakyThrows
  public static GitObjectId createMergeCommit(GitSvnRepository repo,
                                             RevCommit mergeCommit,
                                             List originCommits,
                                             List mergeInCommits,
                                             GitSvnRewriteHooks callback) {
    Checks.requireSameSize(originCommits.size(), mergeInCommits.size());
    final int size = originCommits.size();
    final ObjectId[] primaryCommits = new ObjectId[size];
    List nestedCommits = new ArrayList();

    for (int i = 0; i < size; i++) {
      primaryCommits[i] = ((GitObjectId)originCommits.get(i)).getObjectId();
    }

    CommitBuilder parentBuilder = GitUtil.toCommitBuilder(mergeCommit);
    parentBuilder.setParentIds(primaryCommits);
    // The copied merge keeps the original's other fields but gets an empty message.
    parentBuilder.setMessage("");
    // The rewritten merge goes first, so for origins [A, B] and merge-ins [X, Y] the hook receives
    // [M', X', Y'], with X' on A and Y' on B.
    nestedCommits.add(repo.insertCommit(parentBuilder));

    for (int i = 0; i < size; i++) {
      final GitObjectId mergeRef = (GitObjectId)mergeInCommits.get(i);
      final RevCommit mergeCommitIn = repo.getCommit(mergeRef);
      CommitBuilder mergeCommitBuilder = GitUtil.toCommitBuilder(mergeCommitIn);
      final ObjectId parentId = primaryCommits[i];
      mergeCommitBuilder.setParentId(parentId);
      final GitObjectId insertedId = repo.insertCommit(mergeCommitBuilder);
      nestedCommits.add(insertedId);
    }

    if (nestedCommits.size() == 0) {
      throw new CommitWalkException("Empty commits list");
    }

    callback.applyAll(repo, nestedCommits);

    final GitObjectId headId = repo.findCommitId(Branch.HEAD);
    if (headId == null) {
      throw new CommitWalkException("Cannot resolve merge: cannot resolve HEAD commit");
    }

    // The result is HEAD's tree id, not a commit id, read after the hook has run.
    return GitObjectId.fromObjectId(repo.getCommit(headId).getTree().getId());
  }

}
