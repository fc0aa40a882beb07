package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches for special behaviour, read from the application settings; all are off unless set.
 */
public enum Flags {
    /** Hand the conflict solver the index stages as stored, without running the content filters. */
    RAW_CONFLICT_FILES("conflictSolver.rawFiles");

    @NotNull
    private final String key;

    Flags(@NotNull String key) {
        this.key = key;
    }

    public boolean isEnabled() {
        return Settings.getBoolean(key, false);
    }
}
