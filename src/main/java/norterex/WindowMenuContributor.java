package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the application menu of a window and hears about the open windows.
 */
public abstract class WindowMenuContributor {
    @NotNull
    private final String label;

    protected WindowMenuContributor(@NotNull String label) {
        this.label = label;
    }

    /**
     * The application's name shown by the menu.
     */
    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * Called whenever windows were opened, closed or activated.
     */
    public abstract void handleEvent(WindowSelection windows);

    public abstract void buildMenu(@NotNull Menu menu, WindowSelection windows);

    public abstract void dispose();
}
