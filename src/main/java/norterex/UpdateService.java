package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Looks for new versions of the application and offers the related actions.
 */
public interface UpdateService {
    /**
     * Action that opens another main window.
     */
    @NotNull
    ActionBase newWindowAction();

    /**
     * Menu item that checks for a new version.
     */
    @NotNull
    ActionBase createMenuItem();

    /**
     * Checks for a new version now; problems are logged and shown relative to the parent.
     */
    void check(@NotNull JdkLogger logger, @NotNull DialogParent parent);
}
