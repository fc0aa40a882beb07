package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file type of a file dialog: its name and pattern, e.g. "Certificate Files" and "*.p12".
 */
public final class FileExtensionFilter {
    @NotNull
    private final String name;
    @NotNull
    private final String pattern;

    public FileExtensionFilter(@NotNull String name, @NotNull String pattern) {
        this.name = name;
        this.pattern = pattern;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getPattern() {
        return pattern;
    }
}
