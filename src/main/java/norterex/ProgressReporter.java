package norterex;

public interface ProgressReporter {
   /**
    * A reporter that never reports cancellation.
    */
   ProgressReporter NEVER_CANCELLED = () -> false;

   boolean isCancelled();
}
