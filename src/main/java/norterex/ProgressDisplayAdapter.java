package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the progress of a nested step to the display of the whole update.
 */
public final class ProgressDisplayAdapter implements ProgressDisplay {

    @NotNull
    private final ProgressDisplay display;

    public ProgressDisplayAdapter(@NotNull ProgressDisplay display) {
        this.display = display;
    }

    @Override
    public void setText(@Nullable String text) {
        display.setText(text);
    }

    @Override
    public void setProgress(long value, long maxValue) {
        display.setProgress(value, maxValue);
    }
}
