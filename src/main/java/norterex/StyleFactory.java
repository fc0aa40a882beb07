package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the style of a tree row for a device: plain, visited (holding changes) or by the
 * directory's change state.
 */
public final class StyleFactory {

    public static final StyleFactory PLAIN = new StyleFactory(-1, SWT.NORMAL);
    public static final StyleFactory VISITED = new StyleFactory(-1, SWT.BOLD);

    private final int systemColor;
    private final int fontStyle;

    private StyleFactory(int systemColor, int fontStyle) {
        this.systemColor = systemColor;
        this.fontStyle = fontStyle;
    }

    /**
     * The style of a directory in the state; the font style is added to the state's own one.
     */
    @Nullable
    public static StyleFactory forState(@NotNull ChangeState state, int fontStyle) {
        switch (state) {
            case UNVERSIONED:
                return new StyleFactory(SWT.COLOR_DARK_BLUE, fontStyle);
            case IGNORED:
                return new StyleFactory(SWT.COLOR_DARK_GRAY, fontStyle | SWT.ITALIC);
            default:
                return null;
        }
    }

    /**
     * The style on the device; a selected row keeps the selection's color.
     */
    @NotNull
    public StyleInfo create(@NotNull Device device, boolean selected) {
        final boolean colored = systemColor >= 0 && !selected;
        return new StyleInfo(colored ? device.getSystemColor(systemColor) : null, fontStyle);
    }
}
