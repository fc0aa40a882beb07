package norterex;

/**
 * The settings read at startup; they are read again after they were edited.
 */
public interface StartupInfo {
    /** Reads the stored settings again. */
    void load();
}
