package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the journal of a repository, kept in their own settings node.
 */
public final class JournalSettings {

    @NotNull
    private final SettingsNode settings;

    public JournalSettings(@NotNull SettingsNode settings) {
        this.settings = settings;
    }
}
