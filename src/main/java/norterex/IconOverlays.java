package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Small images drawn over the corner of a dialog icon.
 */
public enum IconOverlays {
    remove("/norterex/overlays/remove.png");

    private final String resourcePath;

    IconOverlays(@NotNull String resourcePath) {
        this.resourcePath = resourcePath;
    }

    @NotNull
    public String getResourcePath() {
        return resourcePath;
    }
}
