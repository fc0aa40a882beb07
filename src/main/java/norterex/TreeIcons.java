package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The small icons of tree rows, cut as 16x16 cells from one sprite image and addressed by row and
 * column; without the image every icon is blank.
 */
public final class TreeIcons {
    private static final String IMAGE_PATH = "/images/tree-icons";
    private static final int CELL_SIZE = 16;
    private static final TreeIcons INSTANCE = new TreeIcons();

    @Nullable
    private SpriteSheet sheet;
    private boolean loaded;

    private TreeIcons() {
    }

    @NotNull
    public static TreeIcons getInstance() {
        return INSTANCE;
    }

    /**
     * The icon in the cell at the row and column of the sprite image.
     */
    @NotNull
    public EventHandler get(int row, int column) {
        final SpriteSheet icons = getSheet();
        return icons != null ? icons.getCell(row, column) : StateIcon.BlankIcon.INSTANCE;
    }

    @Nullable
    private synchronized SpriteSheet getSheet() {
        if (!loaded) {
            loaded = true;
            final Image image = ResourceManager.getInstance().getImage(IMAGE_PATH);
            if (image != null) {
                final Rectangle bounds = image.getBounds();
                if (bounds.height >= CELL_SIZE && bounds.width >= CELL_SIZE
                    && bounds.height % CELL_SIZE == 0 && bounds.width % CELL_SIZE == 0) {
                    sheet = new SpriteSheet(bounds.height / CELL_SIZE, bounds.width / CELL_SIZE, image);
                }
            }
        }
        return sheet;
    }
}
