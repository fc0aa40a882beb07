package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the progress of a nested step to the display of the whole update.
 */
public final class ProgressDisplayAdapter implements CommitOptions2 {

    @NotNull
    private final CommitOptions2 display;

    public ProgressDisplayAdapter(@NotNull CommitOptions2 display) {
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
