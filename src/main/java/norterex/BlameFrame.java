package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The annotate window as its layout actions see it.
 */
public interface BlameFrame {

    /** The holder of the details pane, which the layout action shows and hides. */
    @NotNull
    ControlWrapper getDetailsWrapper();
}
