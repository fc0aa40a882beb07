package norterex;

/**
 * The gaps a grid layout leaves between its cells and around them, in pixels.
 */
public final class GridSpacing {

    private final int horizontal;
    private final int vertical;

    /** The spacing of a dialog grid. */
    public GridSpacing() {
        this(8, 6);
    }

    public GridSpacing(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
