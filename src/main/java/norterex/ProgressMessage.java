package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns Git's progress lines that start with a prefix, e.g. "Checking out files: 45% (9/20)", into
 * progress and text of the options; other lines are left to the caller.
 */
public final class ProgressMessage implements OutputCallback {

    @NotNull
    private final CombinedProgressParser tracker;

    public ProgressMessage(@NotNull ProgressDisplay options, @NotNull String prefix) {
        this.tracker = new CombinedProgressParser(options, prefix);
    }

    @Override
    public boolean handleLine(@NotNull String line) {
        return tracker.handleLine(line);
    }
}
