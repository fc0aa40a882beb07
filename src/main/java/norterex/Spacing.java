package norterex;

/**
 * The spacing units of the user interface in pixels at 100 % zoom; callers multiply them by the
 * scale factor of their control.
 */
public final class Spacing {

    private static final Spacing INSTANCE = new Spacing(4, 8, 4);

    private final int gap;
    private final int margin;
    private final int padding;

    private Spacing(int gap, int margin, int padding) {
        this.gap = gap;
        this.margin = margin;
        this.padding = padding;
    }

    public static Spacing getInstance() {
        return INSTANCE;
    }

    /**
     * Space between two neighbouring controls.
     */
    public int getGap() {
        return gap;
    }

    /**
     * Space between a control and the edge of its container.
     */
    public int getMargin() {
        return margin;
    }

    /**
     * Space inside a framed area around its content.
     */
    public int getPadding() {
        return padding;
    }
}
