package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Platform-dependent choices of the log's file panels, and how their entries are split into
 * working tree and index.
 */
public final class LogFilesPlatform {
    public static final LogFilesPlatform PLATFORM = new LogFilesPlatform(System.getProperty("os.name", "").toLowerCase().startsWith("mac"));

    private final boolean mac;

    private LogFilesPlatform(boolean mac) {
        this.mac = mac;
    }

    /** Style of the card stack holding the working tree and index tables, one above the other. */
    public static int getCardStackStyle() {
        return SWT.VERTICAL;
    }

    /**
     * Whether the working tree table comes before the index table; on macOS the index comes first.
     */
    public boolean prefersWtFirst() {
        return !mac;
    }

    /** The key under which a pending upgrade notice is kept in the UI state. */
    public static final String UPGRADE_PROMPT_KEY = "upgrade.promptPending";

    /**
     * Tells the user that the settings come from an older version and should be upgraded. At
     * startup (not interactive) there is no window yet: the notice is kept in the state and shown
     * once the main window is up; interactively it is shown at once.
     */
    public static void promptUpgrade(boolean interactive, @NotNull Preferences state) {
        if (!interactive) {
            state.putBoolean(UPGRADE_PROMPT_KEY, true);
            return;
        }
        state.putBoolean(UPGRADE_PROMPT_KEY, false);
        Dialogs.showInfo(null, "Upgrade", "Your settings come from an older version.",
                "Please enable the update check or back up your settings, then upgrade to the most recent version.", false, null);
    }

    /** Whether the entry has changes staged in the index. */
    public static boolean isIndexEntry(@NotNull WorkingTreeEntry commit) {
        final IndexStatus status = commit.getIndexStatus();
        return status != null && status != IndexStatus.UNCHANGED;
    }

    /**
     * Whether the entry shows in the working tree table: every entry that is not only staged, i.e.
     * that has no index change or differs from the index in the working tree as well.
     */
    public static boolean isWtEntry(@NotNull WorkingTreeEntry commit) {
        return !isIndexEntry(commit) || ScanFilters.matches(commit.getIndexStatusType(), commit.getWorkingTreeStatusType());
    }
}
