/*
 * Fixed set of merge-conflict kinds as singletons, each with a display description and an integer
 * code. The codes are given explicitly rather than by declaration order and are not contiguous,
 * and equality is by identity.
 */
package norterex;

public final class StatusFlag {
   public static final StatusFlag bothAdded = new StatusFlag("Both added", 9);
   public static final StatusFlag addedByUs = new StatusFlag("Added by us", 6);
   public static final StatusFlag addedByThem = new StatusFlag("Added by them", 7);
   public static final StatusFlag bothDeleted = new StatusFlag("Both deleted", 1);
   public static final StatusFlag deletedByThem = new StatusFlag("Deleted by them", 10);
   public static final StatusFlag deletedByUs = new StatusFlag("Deleted by us", 8);
   public static final StatusFlag bothModified = new StatusFlag("Both modified", 0);
   private final String description;
   private final int code;

   private StatusFlag(String description, int code) {
      this.description = description;
      this.code = code;
   }

   @Override
   public String toString() {
      return this.description;
   }

   public int getCode() {
      return this.code;
   }
}
