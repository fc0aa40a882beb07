package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The images a hosting provider is shown with, in the normal, small and large size.
 */
public final class HostingStyle {
    @NotNull
    private final Image icon;
    @NotNull
    private final Image smallIcon;
    @NotNull
    private final Image largeIcon;

    public HostingStyle(@NotNull Image icon, @NotNull Image smallIcon, @NotNull Image largeIcon) {
        this.icon = icon;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
    }

    @NotNull
    public Image getIcon() {
        return icon;
    }

    @NotNull
    public Image getSmallIcon() {
        return smallIcon;
    }

    @NotNull
    public Image getLargeIcon() {
        return largeIcon;
    }
}
