/*
 * Static forwarders to Widgets: each method passes its arguments straight through and returns the
 * widget Widgets creates, so both entry points yield the same widgets.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The widget helpers of {@link Widgets} under the name some dialogs use.
 */
final class WidgetFactory {

    /**
     * No instances; only the static methods are used.
     */
    private WidgetFactory() {
    }

    @NotNull
    static Composite createPanel(@NotNull Composite parent) {
        return Widgets.createPanel(parent);
    }

    @NotNull
    static StyledText createStyledText(@NotNull Composite parent, int style) {
        return Widgets.createStyledText(parent, style);
    }

    @NotNull
    static Label createLabel(@NotNull Image image, @NotNull Composite parent) {
        return Widgets.createLabel(image, parent);
    }
}
