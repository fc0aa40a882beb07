/*
 * Builds a log control pair on the first compute call and stores it in result, so every later call
 * returns that same object without redoing work. If the log is not cached and a listener exists,
 * it asks the row options for a log update, writes the elapsed time into timing[0], and pairs the
 * row options with a predicate that passes entries and the update's details to the listener.
 * Otherwise it pairs LogPredicate.ALL with RowOptions.NONE.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LazyLogResult {
   private final LogListener listener;
   @NotNull
   private final RowOptions logSource;
   private final LogRequest logRequest;
   private final boolean cached;
   /**
    * Supplied by the caller and written in place, so its length must be at least one; only element
    * 0 is set, and only on the listener path.
    */
   private final long[] timing;
   private ControlPair result;

   public LazyLogResult(@Nullable LogListener listener, @NotNull RowOptions logSource, @NotNull LogRequest logRequest, boolean cached, long[] timing) {
      this.listener = listener;
      this.logSource = logSource;
      this.logRequest = logRequest;
      this.cached = cached;
      this.timing = timing;
   }

   public ControlPair compute(ProgressMonitor monitor) {
      if(this.result != null) {
         return this.result;
      } else if(!this.cached && this.listener != null) {
         // The timed span covers only the updateForNewLog call, not later runs of the predicate.
         long start = Clock.now();

         LogUpdate update;
         try {
            update = this.logSource.updateForNewLog(this.logRequest, monitor);
         } catch (MissingCredentialsException e) {
            // Wraps the checked credentials failure in GitException and rethrows it unchecked;
            // throwUnchecked never returns, so the throw keyword here only satisfies the compiler.
            throw throwUnchecked(new GitException(e));
         }

         // The update's details are fetched each time the predicate runs, not once when it is
         // built.
         LogPredicate predicate = (entries, context) -> {
            LogDetails details = update.getDetails();
            return this.listener.onLog(entries, details);
         };
         long end = Clock.now();
         this.timing[0] = end - start;
         this.result = new ControlPair(predicate, this.logSource);
         return this.result;
      } else {
         this.result = new ControlPair(LogPredicate.ALL, RowOptions.NONE);
         return this.result;
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
      throw (T) throwable;
   }
}
