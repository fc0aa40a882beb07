package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for reporting the progress of background work.
 */
public final class Progress {

    // length of one pause unit in milliseconds
    private static final long PAUSE_UNIT_MILLIS = 1000;

    private Progress() {
    }

    /**
     * Waits the given number of pause units (seconds); an interrupt ends the wait early.
     */
    public static void pause(int units) {
        try {
            Thread.sleep(units * PAUSE_UNIT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Progress of one step of a longer task: the whole progress the step reports is shown as the
     * way from step to step + 1 of all steps, passed on to the task's options.
     */
    @NotNull
    public static ProgressDisplay subProgress(@NotNull ProgressDisplay options, long step, long steps) {
        return new ProgressDisplay() {
            @Override
            public void setText(@Nullable String text) {
                options.setText(text);
            }

            @Override
            public void setProgress(long value, long maxValue) {
                if (maxValue <= 0) {
                    options.setProgress(step, steps);
                    return;
                }
                options.setProgress(step * maxValue + Math.min(value, maxValue), steps * maxValue);
            }
        };
    }
}
