/*
 * Wraps another SvnEditor and passes every call through, but rewrites directory adds and opens
 * according to whether the directory already exists at its source location in the repository.
 * openRoot must come first: it takes the SVNRepository session, points it at the repository root
 * or the given location, and seeds parallel stacks with the root path and baseRevision. addDir and
 * openDir push each directory's source path and revision, and closeDir pops them, so the stack
 * tops describe the directory currently open. Deleted paths and directories added with a copy
 * source are remembered, so existence checks inside deleted subtrees do not query the server;
 * finish closes the session.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class PathTrackingEditor implements SvnEditor {
   private final SvnEditor delegate;
   /**
    * Revision used for the root; directories without a copy source inherit it through
    * revisionStack.
    */
   private final long baseRevision;
   /**
    * May be null; paths it contains count as existing directories without querying the server.
    */
   private final Set replacedPaths;
   private SvnRemote sessionContext;
   private RepositoryUrl repositoryLocation;
   private boolean useRepositoryRoot;
   /**
    * Null until openRoot assigns it, so directory callbacks and finish need openRoot first.
    */
   private SVNRepository repository;
   /**
    * Holds source paths, kept at the same depth as revisionStack.
    */
   private final Stack pathStack;
   private final Stack revisionStack;
   /**
    * Edit paths of directories added with a copy source; they stop the deleted-ancestor search in
    * isUnderDeletedPath.
    */
   private final Set addedDirs;
   /**
    * Edit paths passed to deleteEntry, collected for the whole edit.
    */
   private final Set deletedPaths;

   public PathTrackingEditor(SvnEditor delegate, long baseRevision, Set replacedPaths, SvnRemote sessionContext, RepositoryUrl repositoryLocation, boolean useRepositoryRoot) {
      this.delegate = delegate;
      this.baseRevision = baseRevision;
      this.replacedPaths = replacedPaths;
      this.sessionContext = sessionContext;
      this.repositoryLocation = repositoryLocation;
      this.useRepositoryRoot = useRepositoryRoot;
      this.pathStack = new Stack();
      this.revisionStack = new Stack();
      this.addedDirs = new HashSet();
      this.deletedPaths = new HashSet();
   }

   /**
    * Node-level and file-level calls pass through unchanged; only directory calls are rewritten.
    */
   @Override
   public void addNode(@NotNull BranchBinding branch, @Nullable String copyFromPath, long revision) {
      if (branch == null) {
         throwNullArgument(0);
      }

      this.delegate.addNode(branch, copyFromPath, revision);
   }

   @Override
   public void openNode(@NotNull BranchBinding branch, long revision) {
      if (branch == null) {
         throwNullArgument(1);
      }

      this.delegate.openNode(branch, revision);
   }

   @Override
   public void reset() {
      this.delegate.reset();
   }

   @Override
   public void closeNode(@NotNull BranchBinding branch) {
      if (branch == null) {
         throwNullArgument(2);
      }

      this.delegate.closeNode(branch);
   }

   @Override
   public void targetRevision(long revision) {
      this.delegate.targetRevision(revision);
   }

   @Override
   @SneakyThrows
   public void openRoot(long revision) {
      this.delegate.openRoot(revision);
      this.repository = this.sessionContext.getRepositoryUnchecked();
      if (this.useRepositoryRoot) {
         // The root is fetched with forceConnection set, so it is resolved from the server before
         // the location is changed.
         this.repository.setLocation(this.repository.getRepositoryRoot(true), false);
      } else {
         this.repository.setLocation(this.repositoryLocation.getLocation(), false);
      }

      // The empty root path and baseRevision are the base from which every directory's source path
      // and revision is derived.
      this.pathStack.push("");
      this.revisionStack.push(this.baseRevision);
   }

   @Override
   public void deleteEntry(@NotNull String path, long revision) {
      if (path == null) {
         throwNullArgument(3);
      }

      this.delegate.deleteEntry(path, revision);
      this.deletedPaths.add(path);
   }

   @Override
   public void absentDir(@NotNull String path) {
      if (path == null) {
         throwNullArgument(4);
      }

      this.delegate.absentDir(path);
   }

   @Override
   public void absentFile(@NotNull String path) {
      if (path == null) {
         throwNullArgument(5);
      }

      this.delegate.absentFile(path);
   }

   @Override
   public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
      if (path == null) {
         throwNullArgument(6);
      }

      // A copied directory takes its copy source as the base for its children, and its edit path
      // is recorded so that an earlier deletion above it no longer hides them.
      if (copyFromPath != null) {
         this.delegate.addDir(path, copyFromPath, copyFromRevision);
         this.pathStack.push(copyFromPath);
         this.revisionStack.push(copyFromRevision);
         this.addedDirs.add(path);
      } else {
         // Without a copy source, the directory is resolved below the parent's source path and revision.
         String childPath = PathUtils.joinPath((String)this.pathStack.peek(), PathUtils.lastSegment(path));
         long revision = (Long)this.revisionStack.peek();
         // Example: with stack top "branches/x" at revision 7, the child is checked at
         // "branches/x" joined with path's last segment at revision 7; if it is already a
         // directory there, the add is forwarded as openDir with revision -1.
         if (this.isDirectoryAt(childPath, revision)) {
            this.delegate.openDir(path, -1L);
         } else {
            this.delegate.addDir(path, copyFromPath, copyFromRevision);
         }

         // The entry is pushed in both branches so that the pop in closeDir stays balanced.
         this.pathStack.push(childPath);
         this.revisionStack.push(revision);
      }

   }

   @Override
   public void openDir(@NotNull String path, long revision) {
      if (path == null) {
         throwNullArgument(7);
      }

      // The incoming revision is not used; the child is checked against the parent's source path
      // and revision instead.
      String childPath = PathUtils.joinPath((String)this.pathStack.peek(), PathUtils.lastSegment(path));
      long parentRevision = (Long)this.revisionStack.peek();
      if (this.isDirectoryAt(childPath, parentRevision)) {
         this.delegate.openDir(path, -1L);
      } else {
         // A directory missing at its source location is forwarded as an add with no copy source.
         this.delegate.addDir(path, (String)null, -1L);
      }

      this.pathStack.push(childPath);
      this.revisionStack.push(parentRevision);
   }

   @Override
   public void changeDirProperty(@NotNull String path, @Nullable SVNPropertyValue value) {
      if (path == null) {
         throwNullArgument(8);
      }

      this.delegate.changeDirProperty(path, value);
   }

   @Override
   public void closeDir() throws EditorException {
      // Each closeDir must match an earlier addDir or openDir; an extra one empties the stacks,
      // and Stack.pop then throws EmptyStackException.
      this.pathStack.pop();
      this.revisionStack.pop();
      this.delegate.closeDir();
   }

   @Override
   public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
      if (path == null) {
         throwNullArgument(9);
      }

      this.delegate.addFile(path, copyFromPath, copyFromRevision);
   }

   @Override
   public void openFile(@NotNull String path, long revision) {
      if (path == null) {
         throwNullArgument(10);
      }

      this.delegate.openFile(path, revision);
   }

   @Override
   public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
      if (path == null) {
         throwNullArgument(11);
      } else if (name == null) {
         throwNullArgument(12);
      }

      this.delegate.changeFileProperty(path, name, value);
   }

   @Override
   public void closeFile(@NotNull String path, @Nullable String checksum) throws EditorException {
      if (path == null) {
         throwNullArgument(13);
      }

      this.delegate.closeFile(path, checksum);
   }

   @Override
   public SVNCommitInfo closeEdit() throws EditorException {
      return this.delegate.closeEdit();
   }

   @Override
   public void abortEdit() {
      this.delegate.abortEdit();
   }

   @Override
   public void applyTextDelta(@NotNull String path, @Nullable String revision) {
      if (path == null) {
         throwNullArgument(14);
      }

      this.delegate.applyTextDelta(path, revision);
   }

   @Override
   public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
      if (path == null) {
         throwNullArgument(15);
      } else if (window == null) {
         throwNullArgument(16);
      }

      return this.delegate.textDeltaChunk(path, window);
   }

   @Override
   public void textDeltaEnd(@NotNull String path) {
      if (path == null) {
         throwNullArgument(17);
      }

      this.delegate.textDeltaEnd(path);
   }

   @Override
   public void finish() {
      // The delegate finishes before the session opened in openRoot is closed.
      this.delegate.finish();
      this.repository.closeSession();
   }

   @SneakyThrows
   private boolean isDirectoryAt(String path, long revision) {
      // The deletion check comes first, so a path under a deleted directory reads as absent even
      // when replacedPaths lists it.
      if (this.isUnderDeletedPath(path)) {
         return false;
      } else if (this.replacedPaths != null && this.replacedPaths.contains(path)) {
         return true;
      } else {
         // Only a DIR node kind counts; a file or a missing path at that revision gives false.
         return this.repository.checkPath(path, revision) == SVNNodeKind.DIR;
      }
   }

   // Walks up the parents; a directory added with a copy source shadows a deletion further up.
   private boolean isUnderDeletedPath(String path) {
      while(path.length() > 0) {
         // Example: with "a" deleted and "a/b" added with a copy source, "a/b/c" returns false at
         // "a/b" before "a" is reached.
         if (this.addedDirs.contains(path)) {
            return false;
         }

         if (this.deletedPaths.contains(path)) {
            return true;
         }

         path = PathUtils.parentOf(path);
      }

      return false;
   }

   /**
    * Indexes 12 and 16 are the second parameters of changeFileProperty and textDeltaChunk and
    * report "1"; every other index reports "0".
    */
   private static void throwNullArgument(int index) {
      Object[] os = new Object[1];
      switch (index) {
         default:
            os[0] = "0";
            break;
         case 12:
         case 16:
            os[0] = "1";
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", os);
      throw new IllegalArgumentException(message);
   }
}
