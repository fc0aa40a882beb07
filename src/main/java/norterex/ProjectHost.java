package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The window part whose toolbar settings a toolbar page edits.
 */
public interface ProjectHost {

    /**
     * The tool bar's commands ({@link Action}) and separators ({@link Toolbar#GROUP_SEPARATOR}
     * drawn as a line, {@link Toolbar#SEPARATOR} only a gap) in order.
     */
    @NotNull
    List<Object> getToolbarItems();

    /**
     * Replaces the tool bar's commands and separators, given as {@link #getToolbarItems()} gives
     * them.
     */
    void setToolbarItems(@NotNull List<Object> items);
}
