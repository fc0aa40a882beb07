package norterex;

/**
 * The settings read at startup, as keys and string values; they are read again after they were
 * edited.
 */
public interface StartupInfo extends PreferencesStore {
    /** Reads the stored settings again. */
    void load();
}
