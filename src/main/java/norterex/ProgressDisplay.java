package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives what a running operation reports about its progress: a text telling what it is doing
 * and how far it has come.
 */
public interface ProgressDisplay {

    /**
     * Ignores all reports.
     */
    ProgressDisplay NONE = new ProgressDisplay() {
        @Override
        public void setText(@Nullable String text) {
        }

        @Override
        public void setProgress(long value, long maxValue) {
        }
    };

    /**
     * Used where the caller has nobody to report to; ignores all reports, like {@link #NONE}.
     */
    ProgressDisplay DEFAULT = NONE;

    void setText(@Nullable String text);

    /**
     * The operation has done value of maxValue steps.
     */
    void setProgress(long value, long maxValue);
}
