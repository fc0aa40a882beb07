package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a new panel each time one is asked for.
 */
public abstract class PanelFactoryBase {

    protected PanelFactoryBase() {
    }

    /** Creates a new panel. */
    @NotNull
    protected abstract Dialog createPanel();

    /** Opens a new panel and waits until it is closed; returns the chosen option. */
    public final int open() {
        return createPanel().open();
    }
}
