/*
 * Turns each branch revision reported by an SVN edit into a Git commit and moves the matching
 * refs. addNode or openNode records the current branch binding, forwards to the revision tracker
 * and clears the last commit. reset then finishes the working copy and passes its result to
 * fetchIntoBranch, which picks parents and then writes a new commit, reuses a parent or uses a
 * tagged commit. After that it updates refs, tags, the revision index and the result handler.
 * closeNode handles a removed branch, and setCommitInfo must run before addNode or openNode
 * because logging and committing read the commit entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.TagBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class BranchFetchEditor extends AbstractSvnEditor implements EntryEditor, KeywordHandler
{
  private final GitSvnRepository repository;
  private final SvnRemote session;
  private final ChangeVisitor workingCopy;
  private final RevisionTracker editor;
  private final boolean autoTag;
  private final RevisionCache receivedFileCounter;
  /**
   * Chooses which candidate ids become parents in collectEntries; it can be replaced through
   * setState.
   */
  private ObjectIdSelector state;
  private CommitEntry commitInfo;
  private BranchBinding branch;
  private FetchedCommitListener resultHandler;
  /**
   * Commit produced by the last fetchIntoBranch; it is null after addNode or openNode, or when
   * nothing was fetched.
   */
  private GitObjectId commit;
  /**
   * Revision that cachedItems belong to; it starts at -1, so cached items are used only once
   * setRevision supplies a timestamp that matches.
   */
  private long revision;
  private Collection cachedItems;
  /**
   * When set, receives every ref delete and ref move that applyChange and applyCommitChange would
   * otherwise perform here.
   */
  private KeywordHandler delegate;
  private PropertyFilter changeFactory;
  private LogHandler conflictPolicy;
  private CheckoutMode tagFactory;
  private CommitMessageFormatter messageBuilder;
  /**
   * When false, a revision that resolves to an already tagged commit leaves the branch refs where
   * they are.
   */
  private final boolean keepHistory;

  public BranchFetchEditor(ChangeVisitor workingCopy, GitSvnRepository repository, SvnRemote session, ObjectIdSelector state, RevisionTracker editor, boolean autoTag, RevisionCache receivedFileCounter, boolean keepHistory)
  {
    this.repository = repository;
    this.session = session;
    this.workingCopy = workingCopy;
    this.state = state;
    this.editor = editor;
    this.autoTag = autoTag;
    this.receivedFileCounter = receivedFileCounter;
    this.resultHandler = FetchedCommitListener.DEFAULT;
    this.revision = -1L;
    this.changeFactory = PropertyFilter.DEFAULT;
    this.conflictPolicy = LogHandler.DEFAULT;
    this.tagFactory = CheckoutMode.DEFAULT;
    this.messageBuilder = CommitMessageFormatter.DEFAULT;
    this.keepHistory = keepHistory;
  }

  /**
   * Convenience form: enabled selects the ENABLED selector with a MergeInfoFilter tracker,
   * otherwise DISABLED with a PlainRevisionEditor, both built for the same path.
   */
  public BranchFetchEditor(ChangeVisitor workingCopy, GitSvnRepository repository, SvnRemote session, boolean enabled, String path, boolean autoTag, RevisionCache receivedFileCounter, boolean keepHistory)
  {
    this(workingCopy, repository, session, enabled ? ObjectIdSelector.ENABLED : ObjectIdSelector.DISABLED, enabled ? new MergeInfoFilter(workingCopy, repository, session, path) : new PlainRevisionEditor(workingCopy, repository, session, path), autoTag, receivedFileCounter, keepHistory);
  }

  @Override
  public GitObjectId getCommit()
  {
    return this.commit;
  }

  @Override
  public void setState(ObjectIdSelector state)
  {
    this.state = state;
  }

  @Override
  public ObjectIdSelector getState()
  {
    return this.state;
  }

  @Override
  public void setRecursive(boolean recursive)
  {
    this.workingCopy.setRecursive(recursive);
  }

  @Override
  public void setCachedItems(Collection items)
  {
    this.cachedItems = items;
  }

  @Override
  public void setRevision(long revision)
  {
    this.revision = revision;
  }

  @Override
  public void setCommitInfo(CommitEntry commitInfo)
  {
    // Also hands the entry to the revision tracker, which collectEntries later asks for node, base
    // and pending revisions.
    this.editor.setTree(commitInfo);
    this.commitInfo = commitInfo;
  }

  @Override
  public void setChangeFactory(PropertyFilter changeFactory)
  {
    this.changeFactory = changeFactory;
  }

  @Override
  public void setConflictPolicy(LogHandler conflictPolicy)
  {
    this.conflictPolicy = conflictPolicy;
  }

  @Override
  public void setTagFactory(CheckoutMode tagFactory)
  {
    this.tagFactory = tagFactory;
  }

  @Override
  public void setMessageBuilder(CommitMessageFormatter messageBuilder)
  {
    this.messageBuilder = messageBuilder;
  }

  @Override
  public void targetRevision(long revision)
  {
  }

  @Override
  public void applyChange(GitSvnRepository repo, Branch ref)
  {
    // Without a delegate, a branch removal deletes both the ref and a tag of the same name.
    if (this.delegate != null)
      this.delegate.applyChange(repo, ref);
    else {
      RefChangeOperation.deleteRef(repo, ref);
      repo.deleteTag(ref);
    }
  }

  @Override
  public void applyCommitChange(GitSvnRepository repo, Branch ref, GitObjectId target, boolean force)
  {
    if (this.delegate != null)
      this.delegate.applyCommitChange(repo, ref, target, force);
    else {
      // Without a delegate, the ref is set directly and the repository is reopened afterwards.
      RefChangeOperation.setRef(repo, ref, target, force);
      repo.reopenRepository();
    }
  }

  @Override
  public void addNode(@NotNull BranchBinding backingRepository, @Nullable String path, long revision)
  {
    if (backingRepository == null) throwNullError(0);
    this.editor.addNode(backingRepository, path, revision);
    this.branch = backingRepository;
    // Logging reads the branch just stored and commitInfo, so this order matters and setCommitInfo
    // must already have run.
    logFetching();
    // Clearing commit keeps getCommit from returning the previous branch's result while this
    // branch is being edited.
    this.commit = null;
  }

  @Override
  public void closeNode(@NotNull BranchBinding binding)
  {
    if (binding == null) throwNullError(1);
    // Outside compatibility mode, the branch's commit from before the deleting revision is kept
    // under a per-revision ref before the branch ref is dropped. Example: a delete at timestamp
    // 500 asks findRevision(499, 1); if that yields revision 480 with a commit, the ref built for
    // revision 480 is pointed at it.
    if (!this.repository.isCompatibilityMode()) {
      long timestamp = this.commitInfo.getTimestamp();

      RevisionIndex mapping = this.session.openEntry(binding.getGitReference());
      long mappedRevision = mapping.findRevision(timestamp - 1L, 1L);
      GitObjectId mappedCommit = mappedRevision == -1L ? null : mapping.commitAt(mappedRevision);

      if (mappedCommit != null) {
        Branch revisionBranch = this.changeFactory.branchFor(this.session.getConfig().getLayout(), binding, mappedRevision);

        // Forced, so an existing ref of that name is overwritten.
        applyCommitChange(this.repository, revisionBranch, mappedCommit, true);
      }
    }

    // Goes through applyChange, so a delegate, if set, decides how the removal happens.
    applyChange(this.repository, binding.getGitReference());
  }

  @Override
  public SVNCommitInfo closeEdit()
  {
    return null;
  }

  @Override
  public void changeDirProperty(@NotNull String name, SVNPropertyValue value)
  {
    if (name == null) throwNullError(2);
    this.editor.changeDirProperty(name, value);
  }

  @Override
  public void openNode(@NotNull BranchBinding backingRepository, long revision)
  {
    if (backingRepository == null) throwNullError(3);
    this.editor.openNode(backingRepository, revision);
    this.branch = backingRepository;
    logFetching();
    this.commit = null;
  }

  @Override
  public void reset()
  {
    this.editor.reset();
    // The working copy must finish before its commit is read; that value is what fetchIntoBranch
    // treats as the tree.
    this.workingCopy.finish();
    fetchIntoBranch(this.workingCopy.getCommit());
  }

  @Override
  public void setDelegate(@Nullable KeywordHandler delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public void setResultHandler(FetchedCommitListener resultHandler)
  {
    this.resultHandler = resultHandler;
  }

  /**
   * Builds or picks the commit for the current branch and revision, then records it everywhere. It
   * ends by clearing branch, so another addNode or openNode is needed before the next fetch.
   */
  private void fetchIntoBranch(GitObjectId tree)
  {
    if (tree == null) {
      // A null tree from the working copy falls back to whatever HeadRefResolver resolves.
      tree = new HeadRefResolver().resolve(this.repository);
    }

    // A root-only remote gets no parents; otherwise parents come from the tracker or the cached
    // items.
    List parents = this.repository.isRootOnlyRemote(this.session.getUrl()) ?
      Collections.emptyList() : collectEntries(this.commitInfo.getTimestamp());

    boolean remoteBranch = hasRemoteBranch(this.session, this.branch);
    // True only with exactly one parent whose tree equals the new one, meaning this revision
    // changed no content on the branch.
    boolean sameTree = (parents.size() == 1) && (tree.equals(this.repository.getTreeOf((GitObjectId)parents.get(0))));
    boolean upToDate = isUpToDate(this.branch, this.commitInfo, parents, tree, sameTree);
    // A changed tree always commits; an unchanged tree commits only if the conflict policy says
    // so. Example: one parent with an equal tree and a policy returning false reuses that parent
    // instead of writing a commit.
    boolean shouldCommit = (!sameTree) || (this.conflictPolicy.resolve(this.repository, this.session, this.branch, this.commitInfo, parents, remoteBranch, upToDate));

    GitObjectId taggedCommit = this.tagFactory == null ? null : this.tagFactory.tagFor(this.branch, this.commitInfo.getTimestamp());

    // refs are only moved for an existing tagged commit when history is kept
    boolean updateRefs = (taggedCommit == null) || (this.keepHistory);

    boolean fetched = true;
    if (taggedCommit != null)
    {
      this.commit = taggedCommit;

      // Metadata for a tagged commit is written only when none is stored yet; existing metadata is
      // kept.
      if (this.repository.getRepositoryView().findMetadata(this.commit) == null) {
        String svnPath = this.branch.getSvnPath();
        RepositoryUrl repositoryUrl = this.commitInfo.getKind().getRepositoryAt(svnPath, false);
        SvnCommitMetadata commitData = new SvnCommitMetadata(repositoryUrl, this.commitInfo.getTimestamp(), this.commitInfo.getSummary());
        this.repository.getRepositoryView().storeMetadata(this.commit, commitData);
      }
    }
    else {
      if (shouldCommit) {
        PersonIdent author = this.commitInfo.getAuthor();

        PersonIdent committer = this.commitInfo.getAuthor();
        CommitBuilder builder = new CommitBuilder();
        builder.setTreeId(GitObjectId.toObjectId(tree));
        builder.setAuthor(author);
        builder.setCommitter(committer);
        // Parent order follows the selector's list, so its first entry becomes the first parent.
        ObjectId[] parentIds = new ObjectId[parents.size()];

        for (int i = 0; i < parentIds.length; i++) {
          parentIds[i] = ((GitObjectId)parents.get(i)).getObjectId();
        }

        builder.setParentIds(parentIds);

        String svnUrl = this.branch.getSvnPath();
        RepositoryUrl repositoryUrl = this.commitInfo.getKind().getRepositoryAt(svnUrl, false);
        SvnCommitMetadata commitData = new SvnCommitMetadata(repositoryUrl, this.commitInfo.getTimestamp(), this.commitInfo.getSummary());

        String message = this.messageBuilder.formatCommitMessage(author, committer, this.commitInfo.getLabel(), svnUrl, this.commitInfo.getTimestamp(), this.commitInfo.getName());

        this.commit = this.repository.getRepositoryView().writeCommit(builder, message, commitData);
      } else {
        // With no commit needed, the branch takes its first parent; with no parents there is
        // nothing to record, and all later bookkeeping is skipped.
        if (parents.size() > 0)
          this.commit = (GitObjectId)parents.get(0);
        else {
          fetched = false;
          this.commit = null;
        }
      }

    }

    if (fetched) {
      Checks.logger().debug("fetched: hash = " + this.commit +
        ", branch = " + this.branch.getGitReference() +
        ", revision = " + this.commitInfo.getTimestamp());

      // Update-on-access is turned off while the index is opened and patched, then set back to its
      // earlier value.
      boolean updateOnAccess = this.session.isUpdateOnAccess();

      this.session.setUpdateOnAccess(false);

      RevisionIndex index = this.session.openEntry(this.branch.getGitReference());

      // Gives a ref to the branch's previous commit when that commit is not among this commit's
      // parents.
      addMissingChange(this.branch, index, this.commitInfo.getTimestamp(), parents);

      this.session.setUpdateOnAccess(updateOnAccess);

      if (updateRefs) {
        applyCommitChange(this.repository, this.branch.getGitReference(), this.commit, true);
      }

      // Tags are made only for paths that the layout's branch binding recognises; the tag object
      // goes on the branch's root ref, and only when updateRefs allows ref moves.
      if ((this.autoTag) && (remoteBranch)) {
        GitObjectId tagRef = createTag(this.commit, upToDate, shouldCommit, parents);

        Branch rootBranch = getBranchRoot(this.session, this.branch);
        if (updateRefs) {
          applyCommitChange(this.repository, rootBranch, tagRef, true);
        }
      }

      this.resultHandler.handle(this.commit, this.branch, this.commitInfo.getTimestamp());
      // For a root-only remote, the index is flushed before the new revision is recorded.
      if (this.repository.isRootOnlyRemote(this.session.getUrl())) {
        index.flush();
      }

      index.record(this.commit, this.commitInfo.getTimestamp());

      // The tag factory hears about the tagged commit only after the index holds it.
      if ((this.tagFactory != null) && (taggedCommit != null)) {
        this.tagFactory.recordTag(taggedCommit, this.branch, this.commitInfo.getTimestamp());
      }
    }
    // Cleared even when nothing was fetched.
    this.branch = null;
  }

  /**
   * Writes an annotated tag object named after the branch's Git ref, with the commit entry's name
   * as the message and its author as the tagger, and returns the tag's id. fetchIntoBranch passes
   * upToDate and shouldCommit as the two flags, in that order.
   */
  @NotNull
  private GitObjectId createTag(@NotNull GitObjectId resultTreeHash, boolean isMergeCommit, boolean isUpToDate, @NotNull List<GitObjectId> commitHashes)
  {
    if (resultTreeHash == null) throwNullError(4);
    if (commitHashes == null) throwNullError(5);

    GitObjectId targetCommit = chooseCommit(resultTreeHash, isMergeCommit, isUpToDate, commitHashes);

    TagBuilder builder = new TagBuilder();
    builder.setMessage(this.commitInfo.getName());
    builder.setObjectId(targetCommit.getObjectId(), Constants.OBJ_COMMIT);
    builder.setTagger(this.commitInfo.getAuthor());
    builder.setTag(this.branch.getGitReference().getName());
    GitObjectId tagRef = this.repository.insertTag(builder);
    if (tagRef == null) throwNullError(6);
    return tagRef;
  }

  /**
   * Returns resultTreeHash unless both flags are true, in which case the first listed commit is
   * used. Example from fetchIntoBranch: upToDate true and shouldCommit true tags parents[0]; if
   * either is false, the tag points at the commit just fetched.
   */
  @NotNull
  private GitObjectId chooseCommit(@NotNull GitObjectId resultTreeHash, boolean isMergeCommit, boolean isUpToDate, @NotNull List<GitObjectId> commitHashes)
  {
    if (resultTreeHash == null) throwNullError(7);
    if (commitHashes == null) throwNullError(8);
    if (!isUpToDate) {
      if (resultTreeHash == null) throwNullError(9);
      return resultTreeHash;
    }
    if (!isMergeCommit) {
      if (resultTreeHash == null) throwNullError(10);
      return resultTreeHash;
    }

    Checks.checkRange(1, commitHashes.size());

    GitObjectId firstCommit = commitHashes.get(0);
    if (firstCommit == null) throwNullError(11);
    return firstCommit;
  }

  /**
   * True only when the commit entry lists the branch's SVN path as valid and added or modified,
   * and sameTree holds; a branch whose path is absent from the entry is never up to date.
   */
  private boolean isUpToDate(@NotNull BranchBinding binding, @NotNull CommitEntry entry, @NotNull List<GitObjectId> parents, @NotNull GitObjectId tree, boolean sameTree)
  {
    if (binding == null) throwNullError(12);
    if (entry == null) throwNullError(13);
    if (parents == null) throwNullError(14);
    if (tree == null) throwNullError(15);

    ChangedPath changedPath = entry.getOwner().findPath(binding.getSvnPath());

    boolean changed = (changedPath != null) && (changedPath.isValid()) && ((changedPath.isAdded()) || (changedPath.isModified()));

    if (changed) {
      return sameTree;
    }
    return false;
  }

  /**
   * Looks up the index revision just before timestamp; if it maps to a commit that is not among
   * parents, that commit gets a per-revision ref set without force. Returns early when no earlier
   * revision or no commit for it is known.
   */
  private void addMissingChange(BranchBinding binding, RevisionIndex index, long timestamp, List parents)
  {
    long previousRevision = index.findRevision(timestamp - 1L, 0L);
    if (previousRevision == -1L) {
      return;
    }

    GitObjectId previousCommit = index.commitAt(previousRevision);
    if (previousCommit == null) {
      return;
    }

    int found = 0;
    for (GitObjectId parent : (List<GitObjectId>)parents) {
      if (parent.equals(previousCommit)) {
        found = 1;
      }
    }
    if (found == 0) {
      Branch revisionBranch = this.changeFactory.branchFor(this.session.getConfig().getLayout(), binding, previousRevision);

      applyCommitChange(this.repository, revisionBranch, previousCommit, false);
    }
  }

  private List collectEntries(long timestamp)
  {
    GitObjectId headCommit = this.editor.getNodeRevision();
    GitObjectId baseCommit = this.editor.getBaseRevision();

    Object entries;
    // Cached items are used only when they were set for this very timestamp; they are copied into
    // a new list so the selector gets a List rather than the stored Collection.
    if ((this.cachedItems != null) && (this.revision == timestamp)) {
      entries = new ArrayList();
      ((List)entries).addAll(this.cachedItems);
    } else {
      entries = this.editor.getPendingChanges();
    }

    // The selector narrows the candidates using the tracker's node and base revisions, and its
    // result is the parent list.
    return this.state.selectIds(headCommit, baseCommit, (List<GitObjectId>)entries);
  }

  private void logFetching()
  {
    Checks.logger().info("fetching: branch = " + this.branch.getGitReference() +
      ", revision = " + this.commitInfo.getTimestamp() + ", receivedFileCount=" + this.receivedFileCounter.count());
  }

  private static boolean hasRemoteBranch(SvnRemote remote, @NotNull BranchBinding binding)
  {
    if (binding == null) throwNullError(16);
    // A branch counts as remote only if the layout defines a branch binding that can rebind this
    // SVN path.
    BranchBinding layoutBinding = remote.getConfig().getLayout().getBranchBinding();

    return (layoutBinding != null) && (layoutBinding.rebindSvnPath(binding.getSvnPath()) != null);
  }

  @NotNull
  private static Branch getBranchRoot(@NotNull SvnRemote remote, @NotNull BranchBinding binding)
  {
    if (remote == null) throwNullError(17);
    if (binding == null) throwNullError(18);
    // The root ref is the layout binding's translation of the branch's SVN path.
    Branch root = Branch.ref(Checks.passThrough(Checks.passThrough(remote.getConfig().getLayout().getBranchBinding()).translatePath(binding.getSvnPath())));
    if (root == null) throwNullError(19);
    return root;
  }

  private static void throwNullError(int n) {
    String str;
    switch (n) {
    case 6:
    case 9:
    case 10:
    case 11:
    case 19:
      str = "@NotNull method must not return null"; break;
    default:
      str = "Argument %s for @NotNull parameter must not be null"; break;
    }
    int size;
    switch (n) {
    case 6:
    case 9:
    case 10:
    case 11:
    case 19:
      size = 0; break;
    default:
      size = 1; break;
    }
    Object[] arrayOfObject = new Object[size];
    switch (n) {
    case 5:
    case 8:
    case 15:
      arrayOfObject[0] = "3"; break;
    case 6:
    case 9:
    case 10:
    case 11:
    case 19:
      break;
    case 13:
    case 16:
    case 18:
      arrayOfObject[0] = "1"; break;
    case 14:
      arrayOfObject[0] = "2"; break;
    default:
      arrayOfObject[0] = "0"; break;
    }
    String message = String.format(str, arrayOfObject);
    switch (n) {
    case 6:
    case 9:
    case 10:
    case 11:
    case 19:
      throw new IllegalStateException(message);
    default:
      throw new IllegalArgumentException(message);
    }
  }
}
