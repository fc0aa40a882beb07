/*
 * Supplies do-nothing implementations of SvnEditor callbacks so that a subclass overrides only the
 * events it handles. Each callback with a @NotNull parameter checks it and throws
 * IllegalArgumentException on null. The checks pass distinct indexes so that throwNullArgument can
 * name the offending parameter. Apart from these checks the callbacks have no effect, and
 * closeEdit and textDeltaChunk return null.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public abstract class AbstractSvnEditor implements SvnEditor {
   /**
    * Opening the root keeps no state here; subclasses that need session setup override it.
    */
   @Override
   public void openRoot(long revision) {
   }

   @Override
   public void absentDir(@NotNull String path) {
      if (path == null) {
         throwNullArgument(0);
      }
   }

   @Override
   public void absentFile(@NotNull String path) {
      if (path == null) {
         throwNullArgument(1);
      }
   }

   @Override
   public void abortEdit() {
   }

   @Override
   public void addNode(@NotNull BranchBinding branch, @Nullable String copyFromPath, long revision) {
      if (branch == null) {
         throwNullArgument(2);
      }
   }

   @Override
   public void openNode(@NotNull BranchBinding branch, long revision) {
      if (branch == null) {
         throwNullArgument(3);
      }
   }

   @Override
   public void reset() {
   }

   @Override
   public void closeNode(@NotNull BranchBinding branch) {
      if (branch == null) {
         throwNullArgument(4);
      }
   }

   @Override
   public void targetRevision(long revision) {
   }

   @Override
   public void deleteEntry(@NotNull String path, long revision) {
      if (path == null) {
         throwNullArgument(5);
      }
   }

   @Override
   public void addDir(@NotNull String path, @Nullable String revision, long baseRevision) {
      if (path == null) {
         throwNullArgument(6);
      }
   }

   @Override
   public void openDir(@NotNull String path, long baseRevision) {
      if (path == null) {
         throwNullArgument(7);
      }
   }

   @Override
   public void changeDirProperty(@NotNull String path, @Nullable SVNPropertyValue value) {
      if (path == null) {
         throwNullArgument(8);
      }
   }

   @Override
   public void closeDir() {
   }

   @Override
   public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
      if (path == null) {
         throwNullArgument(9);
      }
   }

   @Override
   public void openFile(@NotNull String path, long revision) {
      if (path == null) {
         throwNullArgument(10);
      }
   }

   @Override
   public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
      // The path is checked before the name, so when both are null only argument 0 is reported.
      if (path == null) {
         throwNullArgument(11);
      } else if (name == null) {
         throwNullArgument(12);
      }
   }

   @Override
   public void closeFile(@NotNull String path, @Nullable String checksum) throws EditorException {
      if (path == null) {
         throwNullArgument(13);
      }
   }

   /**
    * Returns no commit info; callers of the default get null rather than a result object.
    */
   @Override
   public SVNCommitInfo closeEdit() {
      return null;
   }

   @Override
   public void applyTextDelta(@NotNull String path, @Nullable String revision) {
      if (path == null) {
         throwNullArgument(14);
      }
   }

   /**
    * With no override, callers receive null and have no stream to write delta windows into.
    */
   @Override
   public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
      if (path == null) {
         throwNullArgument(15);
      } else if (window == null) {
         throwNullArgument(16);
      }

      return null;
   }

   @Override
   public void textDeltaEnd(@NotNull String path) {
      if (path == null) {
         throwNullArgument(17);
      }
   }

   @Override
   public void finish() {
   }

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
