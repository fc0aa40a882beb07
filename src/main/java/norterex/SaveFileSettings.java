package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a dialog to save a file is shown: its title.
 */
public final class SaveFileSettings {
    @NotNull
    private final String title;

    private SaveFileSettings(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public static SaveFileSettings create(@NotNull String title) {
        return new SaveFileSettings(title);
    }

    @NotNull
    public String getTitle() {
        return title;
    }
}
