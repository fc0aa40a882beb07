/*
 * Supplies the images for the menu items that have a tooltip. Each method delegates to MenuIcons,
 * either by a named icon or through a dedicated getter, and the private constructor blocks
 * instantiation.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * The icons of the log window's menu items that have a tooltip.
 */
public final class TooltipIcons {

    private TooltipIcons() {
    }

    public static Image refresh() {
        return MenuIcons.refreshIcon();
    }

    public static Image previousSelection() {
        return MenuIcons.icon("previous-selection");
    }

    public static Image revealHead() {
        return MenuIcons.icon("reveal-head");
    }

    public static Image sync() {
        return MenuIcons.syncIcon();
    }

    public static Image main() {
        return MenuIcons.mainPerspectiveIcon();
    }

    public static Image review() {
        return MenuIcons.reviewPerspectiveIcon();
    }
}
