/*
 * Carries out SvnFileOperations by building and running git commands through a GitCommandFactory,
 * one command chain per operation. An optional AccessChecker, set after construction, takes over
 * permission and file-system queries. Without one, isAllowed asks git-config and the file queries
 * go to AccessChecker.DEFAULT. Several operations first require a .git directory inside the
 * callset directory. Git failures reported as ProcessExitException become PushFailure or
 * GitStateException where the operation declares them.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import norterex.GitCommandFactory.ConfigCommand;
import norterex.GitCommandFactory.MergeCommand;
import norterex.GitCommandFactory.RebaseCommand;
import org.jetbrains.annotations.NotNull;

/**
 * Executes File SVN commands using git commands.
 */
public class GitOperations implements SvnFileOperations {

  /**
   * Optional delegate; it stays null until setAccessChecker is called, and while null the
   * fallbacks below apply.
   */
  private AccessChecker fileSystem;

  private GitCommandFactory git;

  /**
   * Turns branches into ref paths for toWildcardPaths; replaceFileRevision uses the repository's
   * own mapper instead.
   */
  private RefMapper refMapper = DefaultRefMapper.INSTANCE;

  public GitOperations(GitCommandFactory git) {
    this.git = git;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  /**
   * Reads a boolean value via git-config.
   */
  @Override
  public boolean isAllowed(GitSvnRepository repository, String key, String value, boolean defaultValue) {
    if (getAccessChecker() != null) {
      return getAccessChecker().isAllowed(repository, key, value, defaultValue);
    }

    // An invalid git dir denies the key outright instead of returning defaultValue.
    if (!repository.isGitDirValid()) {
      return false;
    }

    File rootDir = repository.getGitDir().getGitDir();
    ConfigCommand config = getGit().config(rootDir)
        .setKey(key)
        .setValue(value);

    config.execute();
    String result = config.getOutput();
    if (result == null) {
      return defaultValue;
    }
    // Only a case-insensitive "true" counts, so output such as "yes" or "1" gives false rather
    // than defaultValue.
    return "true".equalsIgnoreCase(result);
  }

  /**
   * Returns the file system of the access checker, or the default one.
   */
  @Override
  public org.eclipse.jgit.util.FS getFS() {
    AccessChecker checker = getAccessChecker();
    return checker != null ? checker.getFS() : AccessChecker.DEFAULT.getFS();
  }

  @Override
  public boolean isFileExecutable(File file) {
    AccessChecker checker = getAccessChecker();
    return checker != null ? checker.isFileExecutable(file) : AccessChecker.DEFAULT.isFileExecutable(file);
  }

  @Override
  public boolean isFileSymlink(File file) {
    AccessChecker checker = getAccessChecker();
    return checker != null ? checker.isFileSymlink(file) : AccessChecker.DEFAULT.isFileSymlink(file);
  }

  @Override
  public void addFile(File file) {
    getGit().rebase(file).setContinue(true).execute();
  }

  @Override
  public void replaceFileRevision(File callsetDir, CommitTarget lastPullRef, GitObjectId newRevId, GitObjectId oldRevId) throws PushFailure {
    // The opened repository is closed in the finally block, whichever branch runs or throws.
    GitSvnRepository repository = GitSvnRepository.open(callsetDir, SvnAuthCallback.DEFAULT, this);
    try {
      GitObjectId headRevId = repository.resolveCommitId(Branch.HEAD);
      CommitTarget head = repository.resolveRef(Branch.HEAD);
      // When HEAD already sits on newRevId, the branch is moved back by a hard reset to oldRevId;
      // otherwise the pending commits are rebased. A null newRevId never equals headRevId, so it
      // takes the rebase path with --root.
      if (headRevId.equals(newRevId)) {
        applyFileChange(callsetDir, new CommitTarget(oldRevId), true);

        // For a symbolic HEAD, the branch it names, mapped through the repository's RefMapper, is
        // pointed at oldRevId and HEAD is then re-applied to that branch.
        if (head.isSymbolic()) {
          Branch mappedBranchName = repository.getRefMapper().mapRef(head.getTarget());
          RefChangeOperation.setRef(repository, mappedBranchName, oldRevId, true);
          RefChangeOperation.applyRefChange(repository, Branch.HEAD, head);
        }
      } else {
        try {
          // A lastPullRef that is only a symbolic alias of HEAD is cleared, so setBranch receives
          // null rather than HEAD.
          if (lastPullRef != null && lastPullRef.isSymbolic() && RefName.HEAD.equals(lastPullRef.getTarget())) {
            lastPullRef = null;
          }
          RebaseCommand rebaseCommand = getGit()
              .rebase(callsetDir)
              .setInteractive(false)
              .setOnto(new CommitTarget(oldRevId))
              .setBranch(lastPullRef);
          // without a new revision the rebase starts at the root commit
          if (newRevId == null) {
            rebaseCommand.setRoot(true);
          } else {
            rebaseCommand.setUpstream(new CommitTarget(newRevId));
          }

          rebaseCommand.execute();
        } catch (ProcessExitException e) {
          throw new PushFailure(e);
        }
      }
    } finally {
      repository.close();
    }
  }

  @Override
  public void applyFileChange(File callsetDir, @NotNull CommitTarget excludeRef, boolean skipConflicting) {
    checkIsRepository(callsetDir);
    // skipConflicting only decides whether the reset is hard; the command's exceptions are not
    // caught here.
    getGit().reset(callsetDir, excludeRef).setHard(skipConflicting).execute();
  }

  @Override
  public void deleteFile(File callsetDir) {
    // The index is first written to the work tree, then the work tree is compared with the index,
    // then the index with HEAD, so each check sees the state left by the step before.
    checkoutIndex(callsetDir);
    ensureWorkingTreeClean(callsetDir);
    ensureNoStash(callsetDir);
  }

  @Override
  public void applyFileChanges(File callsetDir, List commits) throws PushFailure {
    checkIsRepository(callsetDir);
    try {
      // Resets to the first commit of the list before squashing all of them, so the list must not
      // be empty and its elements must be GitObjectId.
      getGit().reset(callsetDir, new CommitTarget((GitObjectId) commits.get(0)))
          .execute();
    } catch (ProcessExitException e) {
      throw new PushFailure("An error occurred while merge: " + e.getMessage());
    }
    MergeCommand merge = getGit().merge(callsetDir);
    merge
        .setNoCommit(true)
        .setSquash(true);
    // Every commit, the first one included, goes into one squash merge with no commit; the
    // separate commit with all tracked changes then records the combined result under a fixed
    // message.
    for (GitObjectId commit : (List<GitObjectId>) commits) {
      merge.include(new CommitTarget(commit));
    }
    try {
      merge.execute();

      getGit().commit(callsetDir)
          .setMessage("Message")
          .setAll(true)
          .execute();
    } catch (ProcessExitException e) {
      throw new PushFailure("An error occurred while merge: " + e.getMessage());
    }
  }

  @Override
  public void revertFileChange(File callsetDir, CommitTarget comittRev, boolean removeAfterRevert) {
    checkIsRepository(callsetDir);
    // With --no-edit, git commits the revert with its default message and does not open an editor.
    getGit().revert(callsetDir, comittRev)
        .setNoEdit(true)
        .execute();
  }

  @Override
  public void moveFile(@NotNull File callsetDir, @NotNull File oldFile, @NotNull Collection collection) {
    Collection<String> paths = new ArrayList<String>();
    // Each refspec is fetched from callsetDir into the repository at oldFile by its own forced
    // fetch.
    paths.addAll(toWildcardPaths(collection));
    for (String path : paths) {
      getGit().fetch(oldFile)
          .setRemote(callsetDir.getAbsolutePath())
          .setRefSpecs(Collections.singleton(path))
          .setForce(true)
          .execute();
    }
  }

  @NotNull
  private String toRefSpec(@NotNull String wildcardPath) {
    return "+" + wildcardPath + ":" + wildcardPath;
  }

  /**
   * Builds forced refspecs matching all entries of each branch's parent path.
   */
  @NotNull
  private Collection toWildcardPaths(@NotNull Collection collection) {
    Set result = new HashSet();
    for (Branch branch : (Collection<Branch>) collection) {
      String path = refMapper.map(branch).getPath();
      // A branch whose path PathUtils.matchesPattern finds covered by an entry already collected
      // is skipped; identical refspecs also collapse in the HashSet.
      if (isCoveredBy(result, path)) {
        continue;
      }

      int count = PathUtils.countSegments(path);
      Iterator iterator = PathUtils.segmentsOf(path).iterator();
      StringBuilder buffer = new StringBuilder();
      for (int i = 0; i < count - 1; i++) {
        buffer.append((String) iterator.next()).append('/');
      }
      buffer.append('*');
      result.add(toRefSpec(buffer.toString()));
    }
    return result;
  }

  private boolean isCoveredBy(@NotNull Set set, @NotNull String firstName) {
    for (String name : (Set<String>) set) {
      if (PathUtils.matchesPattern(name, firstName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setFileState(File file, boolean includeTested, boolean includeUntested) {
    getGit().fileState(file)
        .setIncludeTested(includeTested)
        .setIncludeUntested(includeUntested)
        .execute();
  }

  public void setAccessChecker(AccessChecker fileSystem) {
    this.fileSystem = fileSystem;
  }

  public AccessChecker getAccessChecker() {
    return fileSystem;
  }

  /**
   * Checks out all files from the index into the work-tree.
   */
  private void checkoutIndex(File callsetDir) {
    getGit().checkoutIndex(callsetDir)
        .setAll(true)
        .execute(false);
  }

  /**
   * Checks whether the work-tree is clean.
   *
   * @throws GitStateException if the working tree has unstaged changes
   */
  @SneakyThrows
  private void ensureWorkingTreeClean(File callsetDir) {
    // --exit-code makes git exit non-zero when the work tree differs from the index, which
    // surfaces as ProcessExitException and is rethrown as GitStateException.
    DiffCommand cmd = getGit().diff(callsetDir)
        .setQuiet(true)
        .setExitCode(true);
    try {
      cmd.execute();
    } catch (ProcessExitException e) {
      throw new GitStateException("The working tree has unstaged changes", e);
    }
  }

  /**
   * Checks whether the index has no uncommitted changes.
   *
   * @throws GitStateException if the index has changes
   */
  @SneakyThrows
  private void ensureNoStash(File callsetDir) {
    // --cached compares the index against HEAD only, so work-tree changes are not seen here;
    // ensureWorkingTreeClean covers those.
    DiffIndexCommand cmd = getGit().diffIndex(callsetDir, new CommitTarget(RefName.HEAD))
        .setCached(true)
        .setQuiet(true)
        .setExitCode(true);
    try {
      cmd.execute();
    } catch (ProcessExitException e) {
      throw new GitStateException("The repository index has unstashed changes", e);
    }
  }

  private void checkIsRepository(File callsetDir) {
    // Only checks that a .git directory exists, and this runs before any git command is started.
    Checks.assertTrue(new File(callsetDir, ".git").isDirectory());
  }

  private GitCommandFactory getGit() {
    return git;
  }

}
