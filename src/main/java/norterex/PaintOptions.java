package norterex;

/**
 * How a row is painted: selected, and whether its table has the focus.
 */
public final class PaintOptions {
    private final boolean selected;
    private final boolean focused;

    public PaintOptions(boolean selected, boolean focused) {
        this.selected = selected;
        this.focused = focused;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFocused() {
        return focused;
    }
}
