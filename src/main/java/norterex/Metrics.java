package norterex;

/**
 * Text related spacing units, taken from {@link Spacing}; in pixels at 100 % zoom.
 */
public final class Metrics {

    private static final Metrics INSTANCE = new Metrics();

    private Metrics() {
    }

    public static Metrics getInstance() {
        return INSTANCE;
    }

    /**
     * Space between text areas and the edge of their container.
     */
    public int getTextSpacing() {
        return Spacing.getInstance().getMargin();
    }

    public int getPadding() {
        return Spacing.getInstance().getPadding();
    }
}
