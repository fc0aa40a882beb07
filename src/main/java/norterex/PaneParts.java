package norterex;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Splits a pane into the title and the content factory a control wrapper is built from.
 */
public final class PaneParts {

    private PaneParts() {
    }

    @NotNull
    public static String getTitle(@NotNull PrimaryPane pane) {
        return pane.getTitle();
    }

    @NotNull
    public static String getTitle(@NotNull SecondaryPane pane) {
        return pane.getTitle();
    }

    @NotNull
    public static Function<Composite, Control> getContent(@NotNull PrimaryPane pane) {
        return pane::createContent;
    }

    @NotNull
    public static Function<Composite, Control> getContent(@NotNull SecondaryPane pane) {
        return pane::createContent;
    }
}
