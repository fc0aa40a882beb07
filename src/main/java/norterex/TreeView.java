package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree table that shows the entries loaded for a revision; called on the UI thread.
 */
public interface TreeView {
    /** Repaints the current content, e.g. while a load is still pending. */
    void refresh();

    /** Shows the loaded entries and selects the given one, if any. */
    void showResult(@NotNull List entries, @Nullable TreeTableEntry selection);
}
