package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The application's main window with its menus and the layout it was left with.
 */
public final class ApplicationWindow {
    private final WindowMenuContributor menuContributor;
    private final Layout layout;
    private final Display display;

    /** Must be created on the UI thread. */
    public ApplicationWindow(@NotNull WindowMenuContributor menuContributor, @NotNull Layout layout, @NotNull Display display) {
        this.menuContributor = menuContributor;
        this.layout = layout;
        this.display = display;
    }

    @NotNull
    public WindowMenuContributor getMenuContributor() {
        return menuContributor;
    }

    @NotNull
    public Layout getLayout() {
        return layout;
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }
}
