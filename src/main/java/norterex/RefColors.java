package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the ref labels of the Git log graph, from the current theme.
 */
public final class RefColors implements ColorTheme {

    @NotNull
    private final Color ref;
    @NotNull
    private final Color border;

    public RefColors(@NotNull ColorSettings settings) {
        this.ref = settings.getColor("graph.ref");
        this.border = settings.getColor("graph.ref.border");
    }

    @Override
    @NotNull
    public Color colorFor(@NotNull StyleKey styleKey) {
        return ref;
    }

    @Override
    @NotNull
    public Color getBorder() {
        return border;
    }
}
