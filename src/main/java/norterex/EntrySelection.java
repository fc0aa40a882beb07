package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The log items selected in a log window's repository tree.
 */
public interface EntrySelection {
    /**
     * The single selected item, or null for none or several.
     */
    @Nullable
    LogItem getItem();
}
