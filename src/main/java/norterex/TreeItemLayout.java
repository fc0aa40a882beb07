package norterex;

/**
 * The size of a tree cell that is drawn.
 */
public final class TreeItemLayout {
    private final int width;
    private final int height;

    public TreeItemLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
