/*
 * Each constant names an image under /images/state/ and loads it into a drawable the first time it
 * is asked for, then keeps it for that constant. load falls back to BlankIcon when ResourceManager
 * has no image for the path. withOverlay pairs the constant's icon with an overlay's icon in an
 * OverlaidIcon that draws both at the same position.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Icons of the file states in the file table; an icon whose image is missing draws nothing.
 */
public enum StateIcon implements IconSource {
    UNCHANGED("unchanged"),
    ADDED("added"),
    STAGED("staged"),
    INTENT_TO_ADD("intent-to-add"),
    MODIFIED("modified"),
    STAGED_MODIFIED("staged-modified"),
    ADDED_MODIFIED("added-modified"),
    REMOVED("removed"),
    UNTRACKED("untracked"),
    MISSING("missing"),
    IGNORED("ignored"),
    SKIPPED("skipped"),
    INACCESSIBLE("inaccessible"),
    ASSUMED("assumed"),
    CONFLICT("conflict"),
    RENAMED("renamed"),
    RENAMED_MODIFIED("renamed-modified"),
    RENAMED_UNTRACKED("renamed-untracked"),
    RENAME_SOURCE("rename-source"),
    RENAME_SOURCE_MISSING("rename-source-missing");

    @NotNull
    private final String imageName;
    private EventHandler icon;

    StateIcon(@NotNull String imageName) {
        this.imageName = imageName;
    }

    @Override
    public synchronized EventHandler getIcon() {
        // Because getIcon is synchronized, two threads cannot both load the icon. The first result
        // is cached even when it is BlankIcon, so a missing image is not looked up again.
        if (icon == null) {
            icon = load("/images/state/" + imageName);
        }
        return icon;
    }

    /**
     * This icon with the overlay drawn on top of it.
     */
    @NotNull
    public IconSource withOverlay(@NotNull IconOverlay overlay) {
        // The lambda calls both getIcon methods and builds a new OverlaidIcon each time it is
        // asked, rather than caching one.
        return () -> new OverlaidIcon(getIcon(), overlay.getIcon());
    }

    @NotNull
    static EventHandler load(@NotNull String path) {
        Image image = ResourceManager.getInstance().getImage(path);
        return image != null ? new ImageDrawable(image) : BlankIcon.INSTANCE;
    }

    /**
     * Stand-in for a missing image: reserves the space of a 16x16 icon and draws nothing.
     */
    static final class BlankIcon implements EventHandler {
        static final BlankIcon INSTANCE = new BlankIcon();

        @Override
        public void draw(int x, int y, int height, @NotNull org.eclipse.swt.widgets.Event event) {
        }

        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }
    }

    /**
     * Draws the overlay over the base icon, both at the same position.
     */
    static final class OverlaidIcon implements EventHandler {
        @NotNull
        private final EventHandler base;
        @NotNull
        private final EventHandler overlay;

        OverlaidIcon(@NotNull EventHandler base, @NotNull EventHandler overlay) {
            this.base = base;
            this.overlay = overlay;
        }

        @Override
        public void draw(int x, int y, int height, @NotNull org.eclipse.swt.widgets.Event event) {
            // The base is drawn first so that the overlay paints over it.
            base.draw(x, y, height, event);
            overlay.draw(x, y, height, event);
        }

        @Override
        public int getWidth() {
            // Each dimension takes the larger of the two icons. A 16x16 base with an 8x20 overlay
            // reports a width of 16 and a height of 20.
            return Math.max(base.getWidth(), overlay.getWidth());
        }

        @Override
        public int getHeight() {
            return Math.max(base.getHeight(), overlay.getHeight());
        }
    }
}
