package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Hides the shown tooltips as soon as the user types, so that a popup never covers what is being
 * entered.
 */
public final class TooltipSupport {
    private static final Set<Tooltip> tooltips = Collections.newSetFromMap(new WeakHashMap<>());
    private static boolean installed;

    private TooltipSupport() {
    }

    /** Installs the key filter on the current display, once. */
    public static void ensureInstalled() {
        ResourceManager.checkThread();
        if (installed) {
            return;
        }
        installed = true;
        Display.getCurrent().addFilter(SWT.KeyDown, event -> {
            for (Tooltip tooltip : tooltips.toArray(new Tooltip[0])) {
                tooltip.hide();
            }
        });
    }

    static void register(@NotNull Tooltip tooltip) {
        tooltips.add(tooltip);
    }
}
