/*
 * Names the Git-LFS lock overlays and loads each one's image from /images/overlay/ on first use,
 * caching it in the constant.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Overlays drawn over a file state icon for Git-LFS locks.
 */
public enum IconOverlay {
    lockable("lockable"),
    selfLocked("self-locked"),
    othersLocks("others-locked");

    @NotNull
    private final String imageName;
    private EventHandler icon;

    IconOverlay(@NotNull String imageName) {
        this.imageName = imageName;
    }

    @NotNull
    public synchronized EventHandler getIcon() {
        // Synchronized, so concurrent first calls load the image once.
        if (icon == null) {
            icon = StateIcon.load("/images/overlay/" + imageName);
        }
        return icon;
    }
}
