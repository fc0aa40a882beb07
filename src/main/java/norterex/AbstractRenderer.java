package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the cells of one kind of row: the cell itself, its label and its tooltip.
 *
 * @param <T> the row type
 */
public abstract class AbstractRenderer<T> {

    @NotNull
    protected final RendererContext revisionStore;

    protected AbstractRenderer(@NotNull RendererContext revisionStore) {
        this.revisionStore = revisionStore;
    }

    public abstract EventHandler render(T row, RepositoryRoot repository, @NotNull CellInfo cellInfo, RenderContext renderContext);

    public abstract boolean appendLabel(T row, RenderContext renderContext, RepositoryRoot repository, Renderer renderer);

    public abstract void appendTooltip(T row, RepositoryRoot repository, Renderer renderer);

    /**
     * Emphasizes a row that has entries; a selected row is not emphasized, as the selection
     * already stands out.
     */
    protected final void styleRow(boolean hasEntries, boolean selected, @NotNull CellStyle rowStyle) {
        rowStyle.setEnabled(hasEntries && !selected);
    }
}
