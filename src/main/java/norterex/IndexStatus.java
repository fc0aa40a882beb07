/*
 * Defines a closed set of index status values as singletons, each with a label, a one-character
 * code and an index numbered from zero in declaration order. The upper-case aliases point at the
 * same seven instances, so identity comparison works whatever name is used, and the static helpers
 * test membership with ==.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class IndexStatus {
   public static final IndexStatus conflicted = new IndexStatus("Conflicted", 'C');
   public static final IndexStatus removed = new IndexStatus("Removed", 'R');
   public static final IndexStatus added = new IndexStatus("Added", 'A');
   public static final IndexStatus intentToAdd = new IndexStatus("Intent to add", 'a');
   public static final IndexStatus modified = new IndexStatus("Modified", 'M');
   public static final IndexStatus unchanged = new IndexStatus("Unchanged", ' ');
   // Declared last so the indices of the constants above stay as they are.
   public static final IndexStatus renamed = new IndexStatus("Renamed", 'r');
   // The same instances under the names other callers use; no new instances are made.
   public static final IndexStatus CONFLICTED = conflicted;
   public static final IndexStatus CONFLICT = conflicted;
   public static final IndexStatus UNMERGED = conflicted;
   public static final IndexStatus REMOVED = removed;
   public static final IndexStatus DELETED = removed;
   public static final IndexStatus ADDED = added;
   public static final IndexStatus INTENT_TO_ADD = intentToAdd;
   public static final IndexStatus MODIFIED = modified;
   public static final IndexStatus STAGED = modified;
   public static final IndexStatus UNCHANGED = unchanged;
   public static final IndexStatus RENAMED = renamed;
   public static final IndexStatus UNMODIFIED = unchanged;
   public static final IndexStatus CLEAN = unchanged;
   public static final IndexStatus TRACKED = unchanged;
   /**
    * This field has no initializer, so it is 0 before the constants above run and is not reset
    * after them. Each constructor call takes the next value, giving conflicted 0 through renamed
    * 6.
    */
   private static int instanceCount;
   private final String label;
   private final char code;
   private final int index;

   public static boolean isChanged(@Nullable IndexStatus status) {
      // intentToAdd counts as unchanged here, and null is never changed.
      return status != null && status != unchanged && status != intentToAdd;
   }

   public static Set setOf(IndexStatus... types) {
      // Builds a new mutable HashSet; duplicates collapse because instances are compared by
      // identity.
      return new HashSet(Arrays.asList(types));
   }

   public static boolean isConflicted(@Nullable IndexStatus status) {
      return status == conflicted;
   }

   public static boolean isMutating(@Nullable IndexStatus status) {
      // Only modified, added and removed count; conflicted, renamed and intentToAdd do not.
      return status == modified || status == added || status == removed;
   }

   private IndexStatus(String label, char code) {
      this.label = label;
      this.code = code;
      this.index = instanceCount++;
   }

   @Override
   public String toString() {
      return this.label;
   }

   public String getLabel() {
      return this.label;
   }

   public char getCode() {
      return this.code;
   }

   public int getIndex() {
      return this.index;
   }
}
