package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Name under which a command is shown while it runs.
 */
public final class CommandTitle {
    @NotNull
    private final String title;

    public CommandTitle(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
