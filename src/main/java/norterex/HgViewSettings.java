package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view settings of the Mercurial window: the filter text of its file list and the group of
 * its view toggles.
 */
public interface HgViewSettings {

    /** The filter text the file list starts with, null for none. */
    @Nullable
    String getFilter();

    /** The view toggles shown in the window's View menu. */
    @NotNull
    ActionGroup getViewActionGroup();
}
