package norterex;

public interface ProgressReporter {
   /**
    * A reporter that never reports cancellation.
    */
   ProgressReporter NEVER_CANCELLED = () -> false;

   /** Same as {@link #NEVER_CANCELLED}. */
   ProgressReporter NONE = NEVER_CANCELLED;

   boolean isCancelled();
}
