package norterex;

/**
 * Read access to the settings a rebase view was opened with.
 */
public interface SettingsView {
    /** Whether the view shows details such as the commits' files. */
    boolean isDetailed();
}
