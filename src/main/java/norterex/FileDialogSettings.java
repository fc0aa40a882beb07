/*
 * Holds the fixed title that file choosers set on their dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of a file dialog.
 */
public final class FileDialogSettings {
    @NotNull
    private final String title;

    public FileDialogSettings(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }
}
