/*
 * Tracks, for each branch node opened or added during an edit, the Git commit the node maps to and
 * the commit its content comes from. openNode and addNode first clear the per-node state. They
 * then take nodeRevision from the branch's revision index at the last fetched revision and
 * baseRevision by walking copy sources in the current CommitEntry's changed paths, and only then
 * forward to the ChangeVisitor. setTree must be called before either method, because both
 * resolutions read the tree. Subclasses build on the no-op callbacks inherited from
 * AbstractSvnEditor and read the results through the getters and currentRevision.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRevisionEditor extends AbstractSvnEditor implements RevisionTracker {
   protected final ChangeVisitor repository;
   protected final GitSvnRepository store;
   protected final SvnRemote context;
   /**
    * Commit the branch's index gives for the last fetched revision, as adjusted by
    * resolveAtRevision; null between nodes or when the index has no entry.
    */
   protected GitObjectId nodeRevision;
   /**
    * Commit reached through a copy source of the node's path or one of its parents; null when
    * resolveRevision finds none.
    */
   protected GitObjectId baseRevision;
   /**
    * Untyped list owned by this editor; resetNodeState clears it in place and never replaces it.
    */
   protected final List pendingChanges;
   /**
    * Entry being processed: resolveRevision reads its changed paths, and its getTimestamp value is
    * passed as the revision argument of resolveAtRevision.
    */
   protected CommitEntry tree;

   public AbstractRevisionEditor(ChangeVisitor repository, GitSvnRepository store, SvnRemote context) {
      this.repository = repository;
      this.store = store;
      this.context = context;
      this.pendingChanges = new ArrayList();
      this.baseRevision = null;
      this.nodeRevision = null;
   }

   @Override
   public void setTree(CommitEntry tree) {
      this.tree = tree;
   }

   @Override
   public GitObjectId getNodeRevision() {
      return this.nodeRevision;
   }

   @Override
   public GitObjectId getBaseRevision() {
      return this.baseRevision;
   }

   @Override
   public List getPendingChanges() {
      // Returns the live list, not a copy, so it is emptied by resetNodeState on the next openNode or
      // addNode.
      return this.pendingChanges;
   }

   @Override
   public void openNode(@NotNull BranchBinding branch, long revision) {
      if (branch == null) {
         throwNullArgument(0);
      }

      // Clearing first means that a null result below reads as "no commit" rather than as the
      // previous node's value.
      this.resetNodeState();
      this.nodeRevision = this.resolveNodeRevision(branch);
      // Needs setTree to have been called, since both resolutions dereference tree.
      this.baseRevision = this.resolveRevision(this.tree, branch);
      // The working copy starts the branch's tree.
      this.repository.openNode(branch, revision);
   }

   @Override
   public void addNode(@NotNull BranchBinding branch, @Nullable String copyFromPath, long revision) {
      if (branch == null) {
         throwNullArgument(1);
      }

      this.resetNodeState();
      this.nodeRevision = this.resolveNodeRevision(branch);
      this.baseRevision = this.resolveRevision(this.tree, branch);
      this.repository.addNode(branch, copyFromPath, revision);
   }

   /**
    * Prefers the copy-derived base, falls back to the node's own commit, and gives null when
    * neither was resolved.
    */
   protected GitObjectId currentRevision() {
      if (this.baseRevision != null) {
         return this.baseRevision;
      } else {
         return this.nodeRevision != null ? this.nodeRevision : null;
      }
   }

   // Follows the copy sources of the branch path or its parents to find the commit it originates from.
   protected GitObjectId resolveRevision(CommitEntry entry, BranchBinding branch) {
      ChangedPathSet changedPaths = entry.getOwner();

      String svnPath = branch.getSvnPath();
      String current = svnPath;

      // An empty svnPath skips the loop and yields null; otherwise each pass moves one level up
      // until the path is empty.
      while(current.length() > 0) {
         ChangedPath changed = changedPaths.find(current);
         if (changed == null) {
            current = PathUtils.parentOf(current);
         } else {
            String copyFrom = changed.getCopyPath();
            if (copyFrom == null) {
               // A plain add or delete with no copy source has no earlier history to follow, so
               // the search stops here instead of checking parents.
               if (changed.isAdded() || changed.isDeleted()) {
                  return null;
               }

               current = PathUtils.parentOf(current);
            } else {
               // The copy source is joined with PathUtils.relativize(current, svnPath) and looked
               // up at the copy revision; when that path is not under a registered branch or has
               // no commit, the search continues upward, so a copy further out can still supply
               // the base.
               GitObjectId revision = this.resolveRevisionOf(PathUtils.joinPath(copyFrom, Checks.nonNull(PathUtils.relativize(current, svnPath))), changed.getCopyRevision());
               if (revision != null) {
                  return revision;
               }

               current = PathUtils.parentOf(current);
            }
         }
      }

      return null;
   }

   @Nullable
   protected GitObjectId resolveNodeRevision(BranchBinding branch) {
      // The same branch is passed twice below, so the tip shortcut in resolveAtRevision applies
      // when the tree's value is exactly one past the last fetched revision.
      RevisionIndex index = this.context.openEntry(branch.getGitReference());
      long lastFetched = this.context.getLastFetchedRevision();
      return resolveAtRevision(this.store, this.context, index, branch, this.tree.getTimestamp(), branch, lastFetched);
   }

   protected void resetNodeState() {
      this.nodeRevision = null;
      this.baseRevision = null;
      this.pendingChanges.clear();
   }

   // Uses the branch's current commit instead of the indexed one when it was recorded for exactly the preceding revision.
   public static GitObjectId resolveAtRevision(GitSvnRepository store, SvnRemote context, RevisionIndex index, BranchBinding branch, long revision, BranchBinding otherBranch, long otherRevision) {
      // The indexed commit is the default answer; with no entry at otherRevision nothing else is
      // consulted.
      GitObjectId commit = index.lookup(otherRevision);
      if (commit == null) {
         return null;
      } else if (branch.equals(otherBranch) && revision == otherRevision + 1L) {
         GitObjectId current = store.findCommitId(otherBranch.getGitReference());
         // matched means the branch tip exists, otherRevision is not past the last fetched
         // revision, and the tip equals the indexed commit.
         boolean matched = true;
         if (current == null) {
            matched = false;
         }

         if (matched && otherRevision > context.getLastFetchedRevision()) {
            matched = false;
         }

         // found means the tip's metadata records otherRevision, its root URL resolves to this
         // same branch, and the revision map has an entry for exactly otherRevision.
         boolean found = false;
         if (current != null) {
            SvnCommitMetadata data = store.getRepositoryView().findMetadata(current);
            found = data != null && data.getRevision() == otherRevision;
            if (found) {
               LocationEntry entry = store.findRemoteLocation(data.getRootUrl(), context.getConfig());
               if (entry == null) {
                  found = false;
               } else if (!entry.getBinding().equals(branch)) {
                  found = false;
               } else {
                  // The range is bounded inclusively by otherRevision on both ends.
                  RevisionMapRange range = new RevisionMapRange(otherRevision, RangeBound.INCLUDING, otherRevision, RangeBound.INCLUDING, 1L);
                  List entries = store.getRepositoryView().queryRevisions(context.getUuid(), branch.getGitReference(), range);
                  if (entries.size() == 0 || ((RevisionMapEntry) entries.get(0)).getRevision() != otherRevision) {
                     found = false;
                  }
               }
            }
         }

         if (matched) {
            matched = commit.equals(current);
         }

         // Example: revision 11, otherRevision 10, index gives C1, tip is C2 whose metadata says
         // 10 on this branch and is mapped: found is true and matched false, so C2 is returned;
         // had C2's metadata said 9, found would be false and C1 is returned.
         if (matched && found) {
            return commit;
         } else {
            return found ? current : commit;
         }
      } else {
         return commit;
      }
   }

   /**
    * Every index reaches the default branch, so the message always names argument 0.
    */
   private static void throwNullArgument(int index) {
      Object[] os = new Object[1];
      switch (index) {
         default:
            os[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", os);
      throw new IllegalArgumentException(message);
   }

   /**
    * Maps a copy-source path to its registered branch and looks up that branch's commit at the
    * given revision; null when the path is null, unregistered, or has no entry.
    */
   private GitObjectId resolveRevisionOf(String path, long revision) {
      if (path == null) {
         return null;
      } else {
         BranchBinding branch = this.context.getConfig().getBranchRegistry().findBranch(path);
         return branch == null ? null : this.context.openEntry(branch.getGitReference()).lookup(revision);
      }
   }
}
