package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colors the changes of a two-sided compare: each change gets a color on the left and on the
 * right panel, and a node of one side is mapped to its counterpart on the other.
 */
public abstract class ColorSchemeBase {
    @NotNull
    private final String name;

    protected ColorSchemeBase(@NotNull String name) {
        this.name = name;
    }

    /** The name of the scheme, e.g. "left-right". */
    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    protected abstract DiffPanel getLeftPanel();

    @NotNull
    protected abstract DiffPanel getRightPanel();

    protected abstract ColorScheme getDiffSettings();

    @NotNull
    protected abstract MergeNodeBase mapLeft(@NotNull MergeNodeBase node);

    @NotNull
    protected abstract MergeNodeBase mapRight(@NotNull MergeNodeBase node);

    @NotNull
    protected abstract Color getLeftColor(@NotNull LineChangeBase change);

    @NotNull
    protected abstract Color getRightColor(@NotNull LineChangeBase change);
}
