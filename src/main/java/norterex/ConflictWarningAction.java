package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action a conflict warning offers besides closing it, such as opening the conflicting files;
 * its label is the button text.
 */
public final class ConflictWarningAction implements Runnable {
    @NotNull
    private final String label;
    @NotNull
    private final Runnable action;

    public ConflictWarningAction(@NotNull String label, @NotNull Runnable action) {
        this.label = label;
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }

    @Override
    public String toString() {
        return label;
    }
}
