package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a dialog to open a file is shown: its title.
 */
public final class OpenFileSettings {
    @NotNull
    private final String title;

    public OpenFileSettings(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }
}
