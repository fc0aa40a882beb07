package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The remote configuration of a workspace as the repository tab shows it.
 */
public interface RemoteConfigView {

    /**
     * The layout of the tab's panels.
     */
    @NotNull
    LayoutView getLayout();
}
