/*
 * Immutable long-valued stamp whose ordering comes from compare on the numeric value; ZERO holds
 * 0, and toString prints the plain number.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class Generation {
   public static final Generation ZERO = new Generation(0L);
   private final long value;

   public static int compare(@NotNull Generation first, @NotNull Generation second) {
      return Long.compare(first.value, second.value);
   }

   Generation(long value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
