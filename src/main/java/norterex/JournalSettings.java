package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the journal of a repository, kept in their own settings node.
 */
public final class JournalSettings {

    @NotNull
    private final Config2 settings;

    public JournalSettings(@NotNull Config2 settings) {
        this.settings = settings;
    }
}
