/*
 * Merges a repository fetched separately (the detached repository, opened lazily from a directory
 * inside the main one) back into the main repository. run first checks that the main head commit
 * and the detached commit for the same revision have equal trees, then copies every detached ref
 * into the main repository. Next it runs a history rewrite that replaces main commits paired by
 * revision number with their detached counterparts, and moves unhandled log files,
 * revision-to-commit mappings and branch refs across. Finally it rewrites remote settings and
 * fetch metadata and deletes the detached repository. The steps share repo, the cached detached
 * repository and the rebase state built by collectMappings.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;

/**
 * The repository given to the constructor becomes repo, which every step treats as the target of
 * the join; prepare does nothing, so all work happens in run.
 */
public class DetachedJoinTask extends AbstractOperation {
  /**
   * Remote whose branch binding and revision are read from the main metadata; run also uses this
   * same value as the head remote of the detached repository.
   */
  private final RemoteName remote;
  /**
   * Hooks passed to the copy preparation, the history rewriter and the tag adjuster.
   */
  private final GitSvnRewriteHooks backupContext;

  /**
   * Enables the full content check when verifying the joined trees.
   */
  private static boolean checkContents = false;

  /**
   * The flag is static, so once set it applies to every later join in the process; it also stops
   * loadTree from ignoring .gitignore, .gitattributes and .gitsvnextmodules.
   */
  public static void enableContentCheck() {
    checkContents = true;
  }

  public DetachedJoinTask(GitSvnRepository detachedRepo,
                          RemoteName remote,
                          GitSvnRewriteHooks backupContext) {
    super(detachedRepo);
    this.remote = remote;
    this.backupContext = backupContext;
  }

  @Override
  protected void prepare() {
  }

  @Override
  @SneakyThrows
  protected void run(SvnProgressMonitor monitor) {
    // The binding and fetch revision are read before the detached repository is opened, so a
    // missing binding fails without opening it.
    ConfigStore metadata = repo.getMetadata();

    BranchBinding binding = metadata.getBranchBinding(remote);
    long revision = metadata.getFetchRevision();

    if (binding == null) {
      throw new CommitWalkException("Cannot read branch name from the detached fetch state");
    }

    // Opens and caches the detached repository; the helpers below call getBackupRepository again
    // and receive this same instance.
    GitSvnRepository detachedRepo = getBackupRepository();
    // On any failure the detached repository is closed and the throwable rethrown, which
    // SneakyThrows allows for checked exceptions; the directory is deleted only after the try
    // block succeeds.
    try {

    // Copy objects to the main repository, verify heads are equal

    RemoteName headRemote = remote;
    RemoteRegistry headRemoteSetup = detachedRepo.getRemoteConfig();
    SvnRemoteSettings headRemoteSettings = headRemoteSetup.getExistingRemote(headRemote);
    SvnRemote svnRemote = detachedRepo.createRemoteContext(headRemoteSettings);

    // The binding's SVN path is looked up again in the detached remote's ref spec, so the branch
    // must also exist in the detached layout.
    BranchBinding realBinding = headRemoteSettings.getRefSpec().findBranchByRef(binding.getSvnPath());
    if (realBinding == null) {
      throw new CommitWalkException("Cannot find commit for  " + binding + " revision " + revision);
    }

    Checks.getLogger().info("Collecting all git objects in the main repository " + repo.getGitDir().getWorkTree());
    // Trees are compared before copyObjects applies any ref, so a mismatch aborts the join with
    // the main refs unchanged.
    joinAndVerify(detachedRepo, repo, monitor);
    // Progress is reported out of 20: 10 after the copy preparation, 17 here and 20 when finished.
    monitor.report(17, 20);

    Checks.getLogger().info("Joining detached and main histories");
    // Every main ref's commit is queued, and main commits paired by revision number with the
    // detached branch get detached replacements.
    MemoryRebaseState rebaseState = collectMappings(revision, this.remote, headRemote, realBinding);
    runRevisionMapping(monitor, rebaseState);

    // Both repositories are reopened after the rewrite, and the branch binding is then read again
    // from metadata instead of reusing binding.
    repo.reopenRepository();
    detachedRepo.reopenRepository();

    // restoreRefs uses this binding to keep the current branch's ref from being moved.
    BranchBinding currentBranch = metadata.getBranchBinding(remote);

    Checks.getLogger().info("Joining unhandled log");
    moveFiles(this.remote, headRemote, currentBranch);

    Checks.getLogger().info("Joining revision-commit mappings");
    // Uses the rebase state to swap rewritten commits into the main revision mappings.
    joinMappedRefs(this.remote, headRemote, rebaseState);

    Checks.getLogger().info("Joining references");
    restoreRefs(this.remote, currentBranch, headRemote);

    Checks.getLogger().info("Preparing main repository");

    repo.pruneEmptyDirs();
    detachedRepo.pruneEmptyDirs();

    // Update metadata
    SvnRemoteSettings backupRemoteSettings = new SvnRemoteSettings(repo, this.remote, repo.getMetadata(), "backup-remote");

    // Remote entries are removed under three setting kinds and the new backup-remote settings are
    // added; nothing is persisted until saveAll.
    RemoteRegistry remoteConfig = repo.getRemoteConfig();
    remoteConfig.removeRemote(repo.getMetadata(), "svn-remote-settings", headRemote);
    remoteConfig.removeRemote(repo.getMetadata(), "hidden-remote", headRemote);
    remoteConfig.removeRemote(repo.getMetadata(), "backup-remote", this.remote);
    remoteConfig.addRemote(backupRemoteSettings);

    // The detached revision is copied only when positive, so zero or a negative value leaves the
    // main repository's stored revision as it was.
    long backupRevision = detachedRepo.getMetadata().getRevisionFor(headRemote);
    if (backupRevision > 0) {
      repo.getMetadata().setRevisionFor(this.remote, backupRevision);
    }

    remoteConfig.saveAll(repo, repo.getGitConfig(), repo.getMetadata());

    // Clears the fetch state and saves the metadata once the remote settings are stored.
    finishFetchState();

    // Update config
    writeSvnRemoteConfig(svnRemote, headRemote);
    } catch (Throwable e) {
      detachedRepo.close();
      throw e;
    }

    Checks.getLogger().info("Deleting temporary repository");
    // Reached only when the try block completes; deleteRepository closes the repository before
    // removing its directory.
    deleteRepository(detachedRepo);

    monitor.report(20, 20);
    Checks.getLogger().info("Joining is complete");
  }

  private void finishFetchState() {
    ConfigStore metadata = repo.getMetadata();
    metadata.clearFetchState();
    metadata.save();
  }

  /**
   * Prepares the copy through the hooks, verifies the trees and only then applies the detached
   * refs; verifyTrees throws on a mismatch, so no ref is applied in that case.
   */
  private void joinAndVerify(@NotNull GitSvnRepository source, @NotNull GitSvnRepository target, SvnProgressMonitor monitor) throws CommitWalkException {
    backupContext.prepareCopy(source, target);
    monitor.report(10, 20);
    verifyTrees(source, target);
    copyObjects(source, target);
  }

  /**
   * Points each target ref at the commit held by the same-named source ref; refs that exist only
   * in the target keep their value.
   */
  private void copyObjects(GitSvnRepository source, GitSvnRepository target) {
    Collection<Branch> refs = source.listRefs();
    for (Branch ref : refs) {
      CommitTarget commitTarget = source.lookupRef(ref);
      RefChangeOperation.applyRefChange(target, ref, commitTarget);
    }
  }

  /**
   * Compares the target's head commit with the source commit mapped to the target's fetch
   * revision, loading both trees from the target. With checkContents on, a full walk through
   * compareTrees runs first and diffTrees runs only if the walk found no error; otherwise only
   * diffTrees runs. On any error both trees are logged entry by entry and InvalidRefException is
   * thrown.
   */
  private void verifyTrees(@NotNull GitSvnRepository source, @NotNull GitSvnRepository target) throws CommitWalkException {
    GitObjectId commitId = target.getMetadata().getHeadCommit();
    RemoteName remoteName = target.getMetadata().getRemoteName();
    BranchBinding branchBinding = target.getMetadata().getBranchBinding(remoteName);

    // Head commit, remote name and branch binding must all be present in the target metadata.
    Checks.check(commitId != null && remoteName != null && branchBinding != null);

    long headRevision = target.getMetadata().getFetchRevision();
    GitObjectId fetchCommit = findRevisionCommit(source, remoteName, branchBinding, headRevision);

    Checks.getLogger().info("Checking that joining commits " + commitId + " and " + fetchCommit + " have the same contents");

    String error = null;
    // Both trees are read from the target, so the fetched commit's objects must already be
    // readable there.
    HeadRefResolver head = loadTree(target, commitId);
    HeadRefResolver fetched = loadTree(target, fetchCommit);

    if (checkContents) {
      error = compareTrees(target, remote, branchBinding, headRevision, PathFilter.UNFILTERED, commitId, fetchCommit);
    }
    if (error == null) {
      error = diffTrees(target, head, fetched);
    }

    if (error != null) {
      reportTree("HEAD", head, target);
      reportTree("Background", fetched, target);
      throw new InvalidRefException("An error occurred while cloning. Trees " +
        "of detached head " + commitId + " and background clone " + fetchCommit
        + " are not equal. Details: " + error);
    }
  }

  /**
   * Walks both trees side by side through walkers built by createWalker, with a JoinCheckHandler
   * observing the walk. A consistency-check error from the walk becomes the returned message, any
   * other editor error is rethrown, and IO or SVN errors are wrapped in CommitWalkException.
   * Returns null when the walk completes.
   */
  @Nullable
  private String compareTrees(@NotNull GitSvnRepository source, @NotNull RemoteName remoteName, @NotNull BranchBinding branchBinding, long headRevision, @NotNull PathFilter filter, @NotNull GitObjectId headCommit, @NotNull GitObjectId fetchCommit) throws CommitWalkException {
    RemoteRegistry headRemoteSetup = source.getRemoteConfig();
    SvnRemoteSettings headRemoteSettings = headRemoteSetup.getExistingRemote(remoteName);
    SvnRemote svnRemote = source.createRemoteContext(headRemoteSettings);

    TreeWalkBase walkBase = new TreeWalkBase();
    walkBase.reset();
    walkBase.add(new GitTreeDirectory(new TreeSource(source, source.getTreeOf(headCommit)),
      createWalker(source, svnRemote, branchBinding, headRevision, filter,
        source.getEolSettings()), "", false));
    walkBase.add(new GitTreeDirectory(new TreeSource(source, source.getTreeOf(fetchCommit)),
      createWalker(source, svnRemote, branchBinding, headRevision, filter,
        source.getEolSettings()), "", false));
    walkBase.setFilter(TreeChangeFilter.ALL);
    walkBase.setRecursive(true);
    walkBase.addHandler(new JoinCheckHandler(this));

    try {
      walkBase.walk();
      return null;
    } catch (EditorException hs) {
      if (hs.getErrorCode() == ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK) {
        return hs.getMessage();
      } else {
        throw hs;
      }
    } catch (IOException e) {
      throw CommitWalkException.wrap(e);
    } catch (SVNException e) {
      throw CommitWalkException.wrap(e);
    }
  }

  /**
   * Adds handlers in a fixed order: metadata, executable bit where the repository supports it,
   * symlinks, then the handlers switched on by the EOL settings and by layout info, and last a
   * factory that builds nested walkers from these same arguments.
   */
  static TreeWalker createWalker(@NotNull GitSvnRepository repo, @NotNull SvnRemote remote, @NotNull BranchBinding branchBinding, long startRevision, @NotNull PathFilter filter, @NotNull EolSettings eolSettings) {
    TreeWalker walker = new TreeWalker(repo, remote, Collections.emptyList(), branchBinding, startRevision);

    walker.add(new TreeMetadataHandler());

    if (GitUtil.supportsExecutableBit(repo)) {
      walker.add(new ExecutableBitHandler());
    }

    walker.add(new SymlinkHandler(repo, remote, -1, branchBinding, -1));

    if (eolSettings.isProcessOtherProperties()) {
      walker.add(new SvnAttributesHandler(repo, branchBinding, filter));
    }

    if (eolSettings.isProcessIgnores()) {
      walker.add(new IgnoreFileHandler(repo, remote, branchBinding));
    }

    if (eolSettings.isKeywordsEnabled()) {
      walker.add(new SvnKeywordsHandler(repo, walker.getTarget(), branchBinding, filter));
    }

    if (eolSettings.isProcessEols()) {
      walker.add(new EolHandler(repo, walker.getTarget(), walker.getEolRoot(), branchBinding, filter));
    }

    ContentConverter layoutInfo = repo.getLayoutInfo();
    if (layoutInfo != null) {
      walker.add(new BlobRetriever(repo, walker.getTarget(), branchBinding, filter));
    }

    walker.add(new JoinWalkerFactory(repo, remote, branchBinding, startRevision, filter, eolSettings));

    return walker;
  }

  @NotNull
  private HeadRefResolver loadTree(@NotNull GitSvnRepository target, @NotNull GitObjectId commitId) {
    HeadRefResolver resolver = new HeadRefResolver();
    resolver.load(target, target.getTreeOf(commitId), false);
    if (!checkContents) {
      // Git metadata files are only compared when the content check is enabled
      resolver.addIgnoredName(".gitignore");
      resolver.addIgnoredName(".gitattributes");
      resolver.addIgnoredName(".gitsvnextmodules");
    }
    resolver.addIgnoredName(".gitsvnattributes");

    return resolver;
  }

  /**
   * Compares the two trees pairwise in iteration order, so equal content listed in a different
   * order counts as different. Example: both trees have three entries and the second differs only
   * in object id; the loop returns that entry's path and both ids. When the differing entry is a
   * Git metadata file, both versions are logged in full first. Returns null when both iterators
   * end together.
   */
  private String diffTrees(@NotNull GitSvnRepository source, @NotNull HeadRefResolver head, @NotNull HeadRefResolver fetched) {
    if (head.size() != fetched.size()) {
      return "Tree sizes are different.";
    }
    Iterator<GitTreeEntry> itHead = head.iterator();
    Iterator<GitTreeEntry> itFetched = fetched.iterator();
    for (; ; ) {
      boolean hasHead = itHead.hasNext();
      boolean hasFetched = itFetched.hasNext();
      // Catches iterators that end at different points even after size() returned equal counts.
      if (hasHead != hasFetched) {
        return "Tree sizes are different.";
      }
      if (!hasHead || !hasFetched) {
        return null;
      }
      GitTreeEntry fromHead = itHead.next();
      GitTreeEntry fromFetched = itFetched.next();
      if (!entriesEqual(fromHead, fromFetched)) {
        if (isGitMetaFile(fromHead) || isGitMetaFile(fromFetched)) {
          logDiff(source, fromHead, fromFetched);
        }
        return describeEntry(fromHead) + " (" + fromHead.getObjectId() + ") is not equal to " +
          describeEntry(fromFetched) + " (" + fromFetched.getObjectId() + ")";
      }
    }
  }

  /**
   * Skipped entries are shown as <missing> instead of a path.
   */
  private static String describeEntry(GitTreeEntry entry) {
    return entry.isSkipped() ? "<missing>" : entry.getPath();
  }

  /**
   * Logs both blob contents between banner lines; diffTrees calls it only for Git metadata files.
   */
  private void logDiff(@NotNull GitSvnRepository source, @NotNull GitTreeEntry fromHead, @NotNull GitTreeEntry fromFetched) {
    StringBuilder sb = new StringBuilder();
    sb.append("====").append(describeEntry(fromHead)).append("(main repository version) ====").append('\n');
    sb.append(readEntryContent(source, fromHead)).append('\n');
    sb.append("====").append(describeEntry(fromFetched)).append("(detached repository version) ====").append('\n');
    sb.append(readEntryContent(source, fromFetched)).append('\n');
    sb.append("====").append('\n');

    Checks.getLogger().info(sb.toString());
  }

  private boolean isGitMetaFile(@NotNull GitTreeEntry entry) {
    String path = entry.getPath();
    return ".gitignore".equals(path) ||
      ".gitattributes".equals(path) ||
      ".gitsvnextmodules".equals(path);
  }

  @NotNull
  private String readEntryContent(@NotNull GitSvnRepository source, @NotNull GitTreeEntry entry) {
    if (entry.isSkipped()) {
      return "<MISSING>";
    } else {
      // Decodes the blob bytes with the platform default charset.
      return new String(source.readBlob(entry.getObjectId()));
    }
  }

  /**
   * Entries match only when file mode and path are equal and the object ids pass the CompareUtils
   * check; mode and path are checked first.
   */
  private boolean entriesEqual(@NotNull GitTreeEntry fromHead, @NotNull GitTreeEntry fromFetched) {
    if (fromHead.getFileMode() != fromFetched.getFileMode()) {
      return false;
    }
    if (!fromHead.getPath().equals(fromFetched.getPath())) {
      return false;
    }
    if (!CompareUtils.a(fromHead.getObjectId(), fromFetched.getObjectId())) {
      return false;
    }
    return true;
  }

  @NotNull
  private GitObjectId findRevisionCommit(@NotNull GitSvnRepository source, @NotNull RemoteName remoteName, @NotNull BranchBinding branchBinding, long headRevision) throws CommitWalkException {
    RemoteRegistry remoteConfig = source.getRemoteConfig();
    SvnRemoteSettings remote = remoteConfig.findRemote(remoteName);
    if (remote == null) {
      throw new CommitWalkException("Cannot find remote " + remoteName + " in the repostiory at " + source.getGitDir().getWorkTree() + ".\nRe-clone the repository from scratch.");
    }

    SvnRemote svnRemote = source.createRemoteContext(remote);
    RevisionIndex ref = svnRemote.openEntry(branchBinding.getGitReference());

    GitObjectId commitId = ref.commitAt(headRevision);
    if (commitId == null) {
      throw new CommitWalkException("Cannot find revision " + headRevision +
        ", branch " + branchBinding.getSvnPath() +
        " in repository at " + source.getGitDir().getWorkTree() +
        ".\nRe-clone the repository from scratch.");
    }
    return commitId;
  }

  private void writeSvnRemoteConfig(SvnRemote svnRemote, RemoteName headRemote) {
    // Both keys are set to the head remote's name and saved together.
    RemoteConfigStore config = svnRemote.openRemoteConfig();

    // Override remote setting
    config.setStringValue("svn-remote", headRemote.toString());
    config.setStringValue("svn-git-remote", headRemote.toString());

    config.save();
  }

  /**
   * The cast relies on collectMappings creating a CommitQueue; tree rewriting is skipped, the lock
   * is kept, and tags go through TagAdjuster.
   */
  private void runRevisionMapping(SvnProgressMonitor monitor, MemoryRebaseState rebaseState) {
    HistoryRewriter rebaseRunner = new HistoryRewriter(repo, (CommitQueue) rebaseState, backupContext);
    rebaseRunner.setRewriteStrategy(new TagAdjuster(repo, backupContext, null));
    rebaseRunner.setSkipTree(true);
    rebaseRunner.setRetainLock(true);
    rebaseRunner.start(monitor);
  }

  /**
   * Queues the commit of every main ref as work to do, then adds replacements from mapRevisions.
   */
  private MemoryRebaseState collectMappings(long headRevision, RemoteName headRemote, RemoteName remoteName, BranchBinding binding) {
    MemoryRebaseState rebaseState = new CommitQueue(false);

    Collection<Branch> refs = repo.listRefs();
    for (Branch ref : refs) {
      GitObjectId commitId = repo.resolveCommitId(ref);
      rebaseState.pushTodo(commitId);
    }

    mapRevisions(rebaseState, headRemote, remoteName, binding, headRevision);
    return rebaseState;
  }

  /**
   * Reads every mapping entry of the same Git branch from both repositories, the main one through
   * the new remote and the detached one through the old remote.
   */
  private void mapRevisions(MemoryRebaseState rebaseState, RemoteName newRemote, RemoteName oldRemote, BranchBinding branchBinding, long headRevision) {
    RemoteRegistry headRemoteSetup = repo.getRemoteConfig();
    SvnRemoteSettings newRemoteSettings = headRemoteSetup.getExistingRemote(newRemote);
    SvnRemoteSettings oldRemoteSettings = getBackupRepository().getRemoteConfig().getExistingRemote(oldRemote);

    SvnRemote newSvnRemote = repo.createRemoteContext(newRemoteSettings);
    SvnRemote oldSvnRemote = getBackupRepository().createRemoteContext(oldRemoteSettings);

    Branch newGitBranch = branchBinding.getGitReference();
    Branch oldGitBranch = newGitBranch;

    RepositoryView newRepositoryView = repo.getRepositoryView();
    RepositoryView oldRepositoryView = getBackupRepository().getRepositoryView();

    RevisionMapRange newRange = new RevisionMapRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
    List<RevisionMapEntry> newEntries = newRepositoryView.queryEntries(newSvnRemote.getUuid(), newGitBranch, newRange);

    RevisionMapRange oldRange = new RevisionMapRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
    List<RevisionMapEntry> oldEntries = oldRepositoryView.queryEntries(oldSvnRemote.getUuid(), oldGitBranch, oldRange);

    pairRevisions(rebaseState, newEntries, oldEntries);
  }

  /**
   * Pairs entries with equal revision numbers and records the main commit as replaced by the
   * detached one. Example: main maps r5 to commit A and the detached side maps r5 to B, so A gets
   * replacement B and is marked done. Done marks are applied only after all pairing, and the
   * nested loops compare every pair of entries.
   */
  private void pairRevisions(MemoryRebaseState rebaseState, List<RevisionMapEntry> newEntries, List<RevisionMapEntry> oldEntries) {
    List<GitObjectId> marksDone = new ArrayList<GitObjectId>();
    for (RevisionMapEntry newEntry : newEntries) {
      long revision = newEntry.getRevision();
      for (RevisionMapEntry oldEntry : oldEntries) {
        if (oldEntry.getRevision() == revision) {
          GitObjectId newCommitId = newEntry.getCommitId();
          GitObjectId oldCommitId = oldEntry.getCommitId();
          rebaseState.putReplacement(newCommitId, oldCommitId);
          marksDone.add(newCommitId);
        }
      }
    }

    for (GitObjectId used : marksDone) {
      rebaseState.markDone(used);
    }
  }

  /**
   * For each detached branch file that the detached layout knows, rebuilds the main revision
   * mapping. If the detached side has any entry, the main mapping is refilled and the detached
   * mapping cleared; if only the main side has entries, the main mapping is cleared.
   */
  private void joinMappedRefs(RemoteName headRemoteName, RemoteName remoteName, MemoryRebaseState rebaseState) {
    RemoteRegistry headRemoteSetup = repo.getRemoteConfig();
    SvnRemoteSettings headRemoteSettings = headRemoteSetup.getExistingRemote(headRemoteName);

    SvnBranchLayout svnLayout = getBackupRepository().getRemoteConfig().getExistingRemote(remoteName).getRefSpec();
    SvnRemote svnRemote = repo.createRemoteContext(headRemoteSettings);
    Collection<Branch> branches = getBackupRepository().listSvnFiles();

    for (Branch branch : branches) {
      if (svnLayout.findBranchByPath(branch) != null) {
        Branch mainGitBranch = branch;
        Branch detGitBranch = branch;

        // The UUID comes from the main remote and is used for the queries on both repositories.
        String uuid = svnRemote.getUuid();
        RevisionMapRange mainRangeTop = new RevisionMapRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, 1);
        RevisionMapRange mainRangeAll = new RevisionMapRange(0, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, -1);
        RevisionMapRange detRangeAll = mainRangeAll;
        RepositoryView mainRepositoryView = repo.getRepositoryView();
        RepositoryView detRepositoryView = getBackupRepository().getRepositoryView();

        // The narrow range serves only to test whether any entry exists; detRangeAll is the same
        // object as mainRangeAll.
        boolean hadMainContents = mainRepositoryView.queryEntries(uuid, mainGitBranch, mainRangeTop).size() > 0;
        boolean hadDetContents = detRepositoryView.queryEntries(uuid, detGitBranch, mainRangeTop).size() > 0;

        if (hadDetContents) {
          List<RevisionMapEntry> mainEntries = mainRepositoryView.queryEntries(uuid, mainGitBranch, mainRangeAll);
          List<RevisionMapEntry> detEntries = detRepositoryView.queryEntries(uuid, detGitBranch, detRangeAll);

          // Rebuild the main mapping: detached entries first, then the main entries with rebased commits
          mainRepositoryView.clearBranch(uuid, mainGitBranch);
          for (RevisionMapEntry detEntry : detEntries) {
            mainRepositoryView.putRevision(uuid, mainGitBranch, detEntry.getRevision(), detEntry.getCommitId());
          }
          for (RevisionMapEntry mainEntry : mainEntries) {
            // Main entries are written after the detached ones, so for a revision present on both
            // sides the main entry's commit is written last.
            GitObjectId mappedCommit = rebaseState.getReplacement(mainEntry.getCommitId());
            GitObjectId newCommitId = mappedCommit != null ? mappedCommit : mainEntry.getCommitId();
            mainRepositoryView.putRevision(uuid, mainGitBranch, mainEntry.getRevision(), newCommitId);
          }
          detRepositoryView.clearBranch(uuid, detGitBranch);
        } else if (hadMainContents) {
          // No detached entries for this branch, so clear it in the main repository
          mainRepositoryView.clearBranch(uuid, mainGitBranch);
        }

      }
    }
  }

  /**
   * Handles refs that match the detached layout: each is moved to the main repository and deleted
   * from the detached one, except the ref of oldBranch, which is only deleted. Both repositories
   * are reopened afterwards.
   */
  private void restoreRefs(RemoteName oldHeadRemote, BranchBinding oldBranch, RemoteName headRemoteName) {
    SvnBranchLayout svnLayout = getBackupRepository().getRemoteConfig().getExistingRemote(headRemoteName).getRefSpec();
    Collection<Branch> refs = getBackupRepository().listRefs();
    for (Branch ref : refs) {
      if (svnLayout.findBranchByPath(ref) != null) {
        Branch name = ref;
        if (name.equals(oldBranch.getGitReference())) {
          // Current branch is only removed from the detached repository
          RefChangeOperation.deleteRef(getBackupRepository(), ref);
        } else {
          // Move ref to the main repository
          CommitTarget target = getBackupRepository().lookupRef(ref);

          RefChangeOperation.applyRefChange(repo, name, target);

          RefChangeOperation.deleteRef(getBackupRepository(), ref);
        }
      }
    }

    repo.reopenRepository();
    getBackupRepository().reopenRepository();
  }

  /**
   * For each detached branch file known to the layout, moves its unhandled log file into the main
   * repository, creating the parent directory first. When the backup file is missing or no main
   * path is resolved, an existing main file is deleted instead.
   */
  private void moveFiles(RemoteName oldHeadRemote, RemoteName headRefRemote, final BranchBinding oldBranch) {
    SvnBranchLayout svnLayout = getBackupRepository().getRemoteConfig().getExistingRemote(headRefRemote).getRefSpec();
    Collection<Branch> branches = getBackupRepository().listSvnFiles();

    RepositoryPaths repoDir = repo.getGitDir();
    RepositoryPaths backupDir = getBackupRepository().getGitDir();

    for (Branch branch : branches) {
      if (svnLayout.findBranchByPath(branch) != null) {
        Branch name = branch;
        File backupFile = backupDir.getUnhandledLogFile(getBackupRepository(), branch);
        File mainFile = repoDir.getUnhandledLogFile(repo, name);

        if (backupFile == null || !backupFile.exists() || mainFile == null) {
          // Backup does not have unhandled commits, just delete main contents
          if (mainFile != null && mainFile.exists()) {
            mainFile.delete();
          }
        } else {
          // Copy backup contents to the main repository
          SvnFileUtils.getOrCreateDir(mainFile.getParentFile());
          SvnFileUtils.copyInto(backupFile, mainFile);
          // Delete original file
          backupFile.delete();
        }
      }
    }
  }

  /**
   * Cached detached repository; null until getBackupRepository first opens it.
   */
  private GitSvnRepository _backupRepository;

  /**
   * Opens the detached repository directory on the first call and returns the same instance
   * afterwards, so every helper works on one open repository.
   */
  private GitSvnRepository getBackupRepository() {
    if (_backupRepository == null) {
      File dir = repo.getGitDir().getDetachedRepositoryDir();
      _backupRepository = repo.openAt(dir);
    }
    return _backupRepository;
  }

  /**
   * The work tree path is read before closing, and the repository is closed before its directory
   * is deleted.
   */
  private void deleteRepository(GitSvnRepository detachedRepo) {
    File main = detachedRepo.getGitDir().getWorkTree();
    detachedRepo.close();
    SvnFileUtils.deleteDir(main);
  }

  private void reportTree(String title, HeadRefResolver head, GitSvnRepository detachedRepo) {
    Checks.getLogger().info(title);
    reportTreeEntries(head, "", detachedRepo);
  }

  /**
   * Logs a tree recursively, indenting each nested level by two more spaces. Tree entries are cast
   * to HeadRefResolver and loaded on demand from the given repository, and a load failure becomes
   * InvalidRefException.
   */
  private void reportTreeEntries(HeadRefResolver head, String offset, GitSvnRepository detachedRepo) {
    HeadRefResolver headRef = head;

    Checks.getLogger().info(offset + headRef.getPath() + "  " + headRef.getObjectId());
    for (GitTreeEntry entry : headRef) {
      if (entry.getFileMode() == EntryType.TREE) {
        HeadRefResolver nested = (HeadRefResolver) entry;
        try {
          nested.load(detachedRepo, nested.getObjectId(), false);
        } catch (CommitWalkException hu) {
          throw new InvalidRefException();
        }
        reportTreeEntries(nested, offset + "  ", detachedRepo);
      } else {
        try {
          Checks.getLogger().info(offset + "  " + entry.getPath() + " " + entry.getObjectId() + " " + entry.getFileMode() + " ");
        } catch (CommitWalkException hu) {
          throw new InvalidRefException();
        }
      }
    }
  }
}
