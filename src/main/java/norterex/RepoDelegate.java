/*
 * Implements the rewrite hooks by forwarding access, file-system and ignore queries to an
 * AccessChecker, throwing UnsupportedOperationException for index clearing, head reset, commit-all
 * and discard, and rebasing HEAD in rebaseOnto, which replays commits onto a new base, moves HEAD
 * and rebuilds the index via readTreeIntoIndex. applyAll goes to GitRepoOperations.INSTANCE.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.Merger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoDelegate implements GitSvnRewriteHooks
{
  private final AccessChecker delegate;

  public RepoDelegate(@NotNull final AccessChecker delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public boolean allowsAll() {
    return true;
  }

  @Override
  public boolean checkEntry(final GitSvnRepository repo, final String name, final String path, final boolean flag)
  {
    return this.delegate.checkEntry(repo, name, path, flag);
  }

  @Override
  public FS getFileSystem() {
    return this.delegate.getFileSystem();
  }

  @Override
  public boolean isIgnoredFile(final File f) {
    return this.delegate.isIgnoredFile(f);
  }

  @Override
  public boolean isIgnoredPath(final File f) {
    return this.delegate.isIgnoredFile(f);
  }

  @Override
  public void clearIndex(final GitSvnRepository repo2) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void resetHead(final GitSvnRepository repo, final GitSvnRepository repo2) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void commitAll(final GitSvnRepository repo, final boolean b, final boolean b2) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void discard(final GitSvnRepository repo) {
    throw new UnsupportedOperationException();
  }


  @Override
  @SneakyThrows
  public void rebaseOnto(final GitSvnRepository repo, @Nullable final CommitTarget commitTarget, final GitObjectId base, final GitObjectId newBase)
  {
    repo.reopenRepository();
    final Repository repository = repo.getRepository();
    final GitObjectId objectRef2 = repo.resolveCommitId(Branch.HEAD);
    final RevWalk walk = new RevWalk(repository);
    try {
      final RevCommit revHead = walk.lookupCommit(GitObjectId.toObjectId(objectRef2));
      final RevCommit newTip = repo.getCommit(newBase);
      final RevTree newTipTree = newTip.getTree();
      walk.reset();
      // The walk starts at HEAD and excludes base and its ancestors, so commits holds what HEAD
      // has beyond base, in the walk's order, which the replay loop reverses.
      walk.markStart(revHead);
      Checks.assertNotNull(base);
      final boolean changed;
      if(base != null)
      {
        final RevCommit baseCommit = walk.lookupCommit(GitObjectId.toObjectId(base));
        walk.markUninteresting(walk.parseCommit(baseCommit));
        // changed is true when the new tip's tree differs from base's tree; only then does each
        // replayed commit get a merged tree, otherwise it keeps its own tree.
        changed = this.isDifferent(newTipTree, baseCommit.getTree().getId());
      }
      else
      {
        changed = false;
      }
      walk.setRevFilter(RevFilter.ALL);
      final List<RevCommit> commits = new ArrayList<RevCommit>();

      for (final RevCommit rc : walk)
      {
        commits.add(repo.getCommit(GitObjectId.fromObjectId(rc.getId())));
      }

      final ObjectId[] currentCommit = new ObjectId[] {GitObjectId.toObjectId(newBase)};
      if(commits.size() > 0)
      {
        // Replay the commits onto the new tip, oldest first
        RevCommit c = newTip;
        // For HEAD = C3 -> C2 -> C1 -> base, commits is [C3, C2, C1]; C1 is replayed onto newTip,
        // C2 onto C1', C3 onto C2', and HEAD ends at C3'; with no commits HEAD simply moves to
        // newBase.
        for(int i = commits.size() - 1;i >= 0;--i)
        {
          c = this.rebaseCommit(repo, commits.get(i), c, changed);
        }
        currentCommit[0] = c;
      }
      // HEAD is moved first, then the index is rebuilt from the new HEAD tree so it matches the
      // rewritten commit.
      new RefChangeOperation(repo, Branch.HEAD, GitObjectId.fromObjectId(currentCommit[0])).runChecked(SvnProgressMonitor.NONE);
      this.readTreeIntoIndex(repo, new CommitTarget(RefName.HEAD), false);
    }
    finally{
      walk.dispose();
    }
  }

  @Override
  @SneakyThrows
  public void readTreeIntoIndex(final GitSvnRepository repo, @NotNull final CommitTarget arg, final boolean b) {
    // Only a resolvable target is loaded; any other falls through to
    // UnsupportedOperationException, which the return after commit skips.
    if (arg.isResolvable()) {
      try {
        final GitObjectId treeOfRef = repo.getTreeOf(GitUtil.resolveRevision(repo, arg));
        final Repository repository = repo.getRepository();
        final DirCache dirCache = new DirCache(repository.getIndexFile(), repository.getFS());
        // The index stays locked until the finally block; write stages the new content in the lock
        // file and commit installs it.
        dirCache.lock();
        try {
          final DirCacheBuilder builder = dirCache.builder();
          final ObjectReader reader = repository.getObjectDatabase().newReader();
          try {
            // An empty path prefix and stage 0 put the tree's entries at the index root as
            // ordinary entries.
            builder.addTree("".getBytes(), 0, reader, GitObjectId.toObjectId(treeOfRef));
            builder.finish();
          }
          finally {
            // The reader is closed on every path, including when addTree throws.
            ResourceCloser.close(reader);
          }
          dirCache.write();
          dirCache.commit();
          return;
        }
        finally {
          dirCache.unlock();
        }
      }
      catch (IOException ex2) {
        throw CommitWalkException.wrap(ex2);
      }
    }
    throw new UnsupportedOperationException();
  }

  private boolean isDifferent(final ObjectId left, final ObjectId right)
  {
    return !left.equals(right);
  }

  @SneakyThrows
  private RevCommit rebaseCommit(final GitSvnRepository repo, final RevCommit commit, final RevCommit newParent, final boolean mergeTrees) {
    // The first parent is replaced by newParent and any others are kept, so parents [base, X]
    // become [newParent, X]; a root commit gets newParent as its only parent.
    ObjectId[] parentIds = commit.getParents();

    if(parentIds.length == 0)
    {
      parentIds = new ObjectId[] {newParent};
    }
    else
    {
      parentIds[0] = newParent;
    }
    // The new commit starts from the original's fields; with mergeTrees a two-way in-core merge of
    // newParent and the commit supplies the tree, and a failed merge aborts with
    // CommitWalkException.
    final CommitBuilder builder = GitUtil.toCommitBuilder(commit);
    if (mergeTrees) {
      final Merger merge = MergeStrategy.SIMPLE_TWO_WAY_IN_CORE.newMerger(repo.getRepository());
      if (!merge.merge(new ObjectId[] { newParent, commit })) {
        throw new CommitWalkException("Couldn't merge commits: " + newParent + " and " + commit);
      }
      builder.setTreeId(merge.getResultTreeId());
    }
    builder.setParentIds(parentIds);
    // The inserted commit is loaded back as a RevCommit so the next replay step can use it as
    // parent.
    return repo.getCommit(repo.insertCommit(builder));
  }

  @Override
  public void applyAll(final GitSvnRepository repo, final List list) throws PushFailure
  {
    GitRepoOperations.INSTANCE.applyAll(repo, list);
  }
}
