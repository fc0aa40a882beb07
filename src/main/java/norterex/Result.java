package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a background operation leaves to be done on the UI thread once it has finished, e.g.
 * showing its output or a follow-up dialog.
 */
@FunctionalInterface
public interface Result {

    void runInEdt(@NotNull DialogParent parent);

    /**
     * Runs first and then second; either may be null, and null is returned when both are.
     */
    @Nullable
    static Result combine(@Nullable Result first, @Nullable Result second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return parent -> {
            first.runInEdt(parent);
            second.runInEdt(parent);
        };
    }

    /**
     * What an output session leaves (present only after a failure) followed by the handling of
     * that failure: second runs after first and only with it; null when first is null.
     */
    @Nullable
    static Result of(@Nullable Result first, @Nullable Result second) {
        return first != null ? combine(first, second) : null;
    }
}
