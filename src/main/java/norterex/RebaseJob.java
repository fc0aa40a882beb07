/*
 * Runs a git rebase for a rooted repository, set up by four factories that fill upstream, new
 * base, onto commit and the updateRef and edit flags differently. doRebase may store a finish ref
 * in git config and may check that the onto commit is reachable, asking for confirmation if it is
 * not. It then picks one of three rebase calls by whether upstream or new base is HEAD.
 * finishRebase then moves the stored finish ref onto the detached HEAD once no rebase is in
 * progress, and a refresh task runs last.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseJob extends AbstractRepositoryJob
{
  private final GitRevision newBase;
  
  private final boolean edit;
  
  private final boolean updateRef;
  
  private final GitRevision upstream;
  
  final CommitId onto;
  final DialogParent progress;
  
  @NotNull
  public static Operation createRebase(@NotNull GitRevision newBase, boolean updateRef, @NotNull RootedRepository repository, @NotNull RepoContext repoContext, @NotNull DialogParent dialogParent) {
    // Upstream HEAD with no onto commit sends doRebase down the rebaseFromRoot path.
    return new RebaseJob(repository, newBase, updateRef, GitRef.HEAD, null, false, repoContext, dialogParent);
  }
  
  @NotNull
  public static Operation createRebaseFrom(@NotNull CommitId from, @NotNull RootedRepository repository, @NotNull RepoContext repoContext, @NotNull DialogParent dialogParent) {
    return createRebaseOnto(new CommitIdView(from), null, repository, repoContext, dialogParent);
  }
  
  @NotNull
  public static Operation createRebaseOnto(@NotNull GitRevision upstream, @Nullable CommitId oldBase, @NotNull RootedRepository repository, @NotNull RepoContext repoContext, @NotNull DialogParent dialogParent) {
    // updateRef is always true here and the new base is HEAD, so unless upstream is HEAD the job
    // takes the rebaseToHead path and records the current branch as finish ref.
    return new RebaseJob(repository, GitRef.HEAD, true, upstream, oldBase, false, repoContext, dialogParent);
  }
  
  @NotNull
  public static Operation createRebaseRange(@NotNull CommitId upstream, @NotNull RootedRepository repository, GitRef oldBase, CommitId newBase, RepoContext repoContext, @NotNull DialogParent dialogParent) {
    // The arguments shift roles: upstream becomes the new base, oldBase the upstream and newBase
    // the onto commit. This is the only factory that sets edit, which turns on the reachability
    // check in doRebase.
    return new RebaseJob(repository, new CommitIdView(upstream), false, oldBase, newBase, true, repoContext, dialogParent);
  }

  private RebaseJob(@NotNull RootedRepository repository, @NotNull GitRevision newBase, boolean updateRef, @NotNull GitRevision upstream, @Nullable CommitId onto, boolean edit, RepoContext repoContext, @NotNull DialogParent dialogParent) {
    super(repository, repoContext);
    
    this.updateRef = updateRef;
    this.upstream = upstream;
    this.onto = onto;
    this.newBase = newBase;
    this.edit = edit;
    this.progress = dialogParent;
  }

  @Override
  protected boolean doRebase(DataSource repository, RepositoryClientEnvironment context, Output output, ProgressDisplay overrides) throws OperationFailedException {
    log.info("Rebase " + repository + " (" + String.valueOf(this.upstream) + "," + String.valueOf(this.onto) + ") to " + String.valueOf(this.newBase));

    // rebaseFromRoot and rebaseToHead overwrite this value whenever updateRef is set, so what is
    // stored here only lasts on the third path, where neither upstream nor new base is HEAD.
    if (this.updateRef && this.newBase instanceof GitRef) {
      GitConfig config = GitConfig.open(context.getRepositoryPath(), context.getGitExecutableHolder().getConfig());
      
      config.setRebaseFinishRef((GitRef)this.newBase);
      config.save();
    } 
    
    CommandListener listener = output.getMode();
    // A GitException from a declined confirmation leaves doRebase here, before any rebase command
    // runs.
    if (this.edit && this.onto != null) {
      fastForwardOrRebase(context, ProgressMonitor.NONE);
    }
    
    // Upstream is tested first, so when both upstream and new base are HEAD the rebaseFromRoot
    // path wins.
    if (this.upstream.equals(GitRef.HEAD)) {
      rebaseFromRoot(context, listener, overrides);
    } else if (this.newBase.equals(GitRef.HEAD)) {
      rebaseToHead(context, listener, overrides);
    } else {
      RebaseSupport.rebase(this.upstream, this.onto, this.newBase, true, false, listener, context, overrides, ProgressMonitor.NONE);
    } 
    
    // If the repository is still rebasing at this point, finishRebase leaves the stored ref for a
    // later call.
    finishRebase(context, listener);
    // The refresh runs directly on this thread rather than being submitted.
    RepositoryRefreshTask task = new RepositoryRefreshTask(context);
    task.run();
    return true;
  }
  
  private void fastForwardOrRebase(@NotNull RepositoryClientEnvironment context, @NotNull ProgressMonitor monitor) throws GitException {
    LocalGitRepository repository = context.getRepositoryHandle();
    
    // Every ref's commit except the upstream ref becomes a walk source, and the check passes when
    // the onto commit is reachable from any of them.
    RevisionGraphWalker walker = RevisionGraphWalker.forContext(repository);
    List<CommitRefPair> list = (new RefLister(repository)).getRefs();
    Set<GitRef> tags = new HashSet<>();
    
    for (CommitRefPair refTarget : list) {
      GitRef ref = refTarget.getCommitRef();
      if (!ref.equals(this.upstream)) {
        walker.addSource(refTarget.getCommitId());
      }
      if (ref.isTag()) {
        tags.add(ref);
      }
    } 
    
    // onto is non-null here because doRebase only calls this method when it is set.
    walker.addTarget(Assertions.notNull(this.onto));
    if (walker.hasReachableTarget(monitor)) {
      return;
    }
    // RebaseConfirmation decides whether to go on, and a false result throws and aborts the job.
    RebaseConfirmation task = new RebaseConfirmation(this);
    if (!task.run()) {
      throw new GitException();
    }
  }
  
  private void rebaseFromRoot(RepositoryClientEnvironment context, CommandListener listener, ProgressDisplay overrides) throws OperationFailedException {
    GitRef ref = context.getRepositoryHandle().getCurrentBranch();
    
    // When updateRef is set, any finish ref, including one stored earlier in doRebase, is cleared,
    // so finishRebase does nothing for this job.
    if (this.updateRef) {
      GitConfig config = GitConfig.open(context.getRepositoryPath(), context.getGitExecutableHolder().getConfig());
      
      config.setRebaseFinishRef((GitRef)null);
      config.save();
    } 
    
    RebaseSupport.rebase(ref, this.onto, this.newBase, true, false, listener, context, overrides, ProgressMonitor.NONE);
  }
  
  private void rebaseToHead(RepositoryClientEnvironment context, CommandListener listener, ProgressDisplay overrides) throws OperationFailedException {
    LocalGitRepository repository = context.getRepositoryHandle();
    
    GitRef ref = repository.getCurrentBranch();
    
    // On a detached HEAD ref is null, so this clears the finish ref instead of setting one.
    if (this.updateRef) {
      GitConfig config = GitConfig.open(context.getRepositoryPath(), context.getGitExecutableHolder().getConfig());
      
      config.setRebaseFinishRef(ref);
      config.save();
    } 
    // without a current branch (detached HEAD) the head commit itself is the target
    GitRevision head = (ref != null) ? ref : new CommitIdView(repository.requireHead());
    RebaseSupport.rebase(this.upstream, this.onto, head, true, false, listener, context, overrides, ProgressMonitor.NONE);
  }

  /**
   * Once a rebase that stored a finish ref has ended (at once, or after continue or skip), the
   * rebased commits stand on a detached HEAD: the finish ref is moved to them and checked out.
   */
  static void finishRebase(@NotNull RepositoryClientEnvironment context, @NotNull CommandListener listener) throws OperationFailedException {
    LocalGitRepository repository = context.getRepositoryHandle();
    // An ongoing rebase keeps its finish ref in config so that a later call can complete it.
    if (repository.isRebasing()) {
      return;
    }
    GitConfig config = GitConfig.open(context.getRepositoryPath(), context.getGitExecutableHolder().getConfig());
    GitRef ref = config.getRebaseFinishRef();
    if (ref == null) {
      return;
    }
    // The ref is cleared and saved before being applied, so it is used at most once.
    config.setRebaseFinishRef(null);
    config.save();
    // When a branch is checked out the stored ref is only dropped, not moved.
    if (repository.getCurrentBranch() == null) {
      context.newRefUpdateCommand().updateRef(ref, repository.requireHead(), "rebase finished", listener);
      // "--" ends the revision list, so the branch name is never read as a path.
      ActionWrapper.runGit(context, listener, "checkout", java.util.Arrays.asList(ref.getBranchName(), "--"));
    }
  }
}
