package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Turns the outcome of a dialog into the result that is run once the task is done.
 */
public final class ResultHelper {

    private ResultHelper() {
    }

    /** The outcome as a result to run on the UI thread; null if it has nothing to run. */
    @Nullable
    public static Result wrap(@Nullable Object outcome) {
        return outcome instanceof Result ? (Result) outcome : null;
    }
}
