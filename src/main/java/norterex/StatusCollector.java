/*
 * Builds per-path status entries from a repository's index through a FileStatusChecker opened at
 * construction. For a bare repository no checker is opened, and every query answers empty or null.
 * getEntries registers a listener that converts each index entry carrying an index or head id
 * through toEntry. getEntry looks up a single path. hasChanges scans getEntries for any entry
 * whose status is not unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns index entries into IndexStatusEntry values. The checker stays null for bare repositories.
 */
public class StatusCollector {
   private final FileStatusChecker tree;

   public static StatusCollector create(@NotNull LocalGitRepository repository, @NotNull ProgressReporter reporter) throws OperationFailedException {
      return new StatusCollector(repository, reporter);
   }

   private StatusCollector(@NotNull LocalGitRepository repository, @NotNull ProgressReporter reporter) throws OperationFailedException {
      GitRepository gitRepository = repository.getGitRepo();
      if (gitRepository.isBare()) {
         this.tree = null;
      } else {
         if (!gitRepository.isBare()) {
            // A non-bare repository must have index state; assertNotNull fails otherwise.
            IndexState indexState = Assertions.assertNotNull(repository.getIndexState());
            this.tree = FileStatusChecker.open(indexState, gitRepository, repository.getFileSystem(), TimestampPrecision.DEFAULT);
         } else {
            this.tree = null;
         }
      }
   }

   public boolean hasChanges() {
      Iterator iterator = this.getEntries().iterator();

      IndexStatusEntry entryStatus;
      // Null entries and unchanged ones are skipped; any other status, intentToAdd included,
      // counts as a change.
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         entryStatus = (IndexStatusEntry)iterator.next();
      } while (entryStatus == null || entryStatus.getStatus().getType() == IndexStatus.unchanged);

      return true;
   }

   public Collection getEntries() {
      return this.tree == null ? Collections.emptyList() : this.collectEntries(this.tree);
   }

   @Nullable
   public IndexStatusEntry getEntry(RepoPath path) {
      return this.tree == null ? null : findEntry(path, this.tree);
   }

   @Nullable
   private static IndexStatusEntry findEntry(RepoPath path, FileStatusChecker checker) {
      IndexEntry indexEntry = checker.getIndexEntry(path, false);
      if (indexEntry == null) {
         return null;
      } else {
         return toEntry(indexEntry);
      }
   }

   private static List collectEntries(FileStatusChecker walk) {
      List entries = new ArrayList();
      walk.addListener(en -> {
         // Entries with neither an index id nor a head id are skipped, which also keeps the
         // EntryStatus check that one id is present from failing.
         if (en.getIndexId() == null && en.getHeadId() == null) {
            return;
         }

         entries.add(toEntry(en));
      });
      return entries;
   }

   @NotNull
   private static IndexStatusEntry toEntry(IndexEntry en) {
      IndexStatus indexStatus = FileStatusChecker.getIndexStatus(en);
      // The file mode comes from the index when an index id exists and from HEAD otherwise, the
      // same side that getId prefers for the work tree.
      return new IndexStatusEntry(
         en.getPath(),
         new EntryStatus(
            Assertions.assertNotNull(indexStatus),
            en.getIndexId(),
            en.getHeadId(),
            en.getIndexId() != null ? en.getFileMode() : en.getHeadFileMode(),
            FileStatusChecker.getStatusFlag(en),
            en.isAssumeValid(),
            en.isTreeMatching(),
            en.getLastModifiedMillis(),
            en.getStage()
         ),
         en.getType() == IndexEntryType.submodule
      );
   }
}
