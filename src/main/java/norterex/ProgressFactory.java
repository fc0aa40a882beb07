/*
 * Wraps a smooth horizontal SWT progress bar in a progress indicator whose fixed range of 0 to
 * STEPS gets every reported value scaled from the caller's own maximum. A maximum of exactly 0
 * pauses the bar instead, and initProgress behaves the same as setProgress.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the progress bars of the status area.
 */
final class ProgressFactory {
    /** The bar's steps; values are scaled to them so that long maxima fit. */
    private static final int STEPS = 1000;

    private ProgressFactory() {
    }

    @NotNull
    static ProgressIndicator create(@NotNull Composite parent) {
        return new BarIndicator(new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH));
    }

    private static final class BarIndicator implements ProgressIndicator {
        private final ProgressBar bar;

        BarIndicator(@NotNull ProgressBar bar) {
            this.bar = bar;
            bar.setMinimum(0);
            bar.setMaximum(STEPS);
        }

        @Override
        public void setProgress(long value, long maxValue) {
            // Reports that arrive after the status area's bar is disposed are ignored.
            if (bar.isDisposed()) {
                return;
            }
            if (maxValue == 0) {
                // An unknown total shows as a paused bar.
                bar.setState(SWT.PAUSED);
                bar.setSelection(0);
                return;
            }
            bar.setState(SWT.NORMAL);
            // E.g. value 3 of maxValue 8 gives round(375.0) = 375; the double keeps value * STEPS
            // from overflowing a long.
            bar.setSelection((int) Math.round(value * (double) STEPS / maxValue));
        }

        @Override
        public void initProgress(long value, long maxValue) {
            setProgress(value, maxValue);
        }

        @Override
        public Control getControl() {
            return bar;
        }
    }
}
