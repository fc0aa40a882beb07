package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the ref labels of a graph: a fill color per ref item and one border color.
 */
public interface ColorTheme {
    @NotNull
    Color colorFor(@NotNull StyleKey styleKey);

    @NotNull
    Color getBorder();
}
