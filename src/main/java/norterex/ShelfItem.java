package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShelfItem implements RefItem {

    private final Shelf shelf;

    public ShelfItem(@NotNull Shelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public String getLabel() {
        return "shelve\u0000" + this.shelf.getName();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return this.shelf.getModifiedTime();
    }

    @Override
    @Nullable
    public EventHandler getHandler(@NotNull CompositeEventHandler handler) {
        return null;
    }

    @Override
    public void paint(@NotNull RenderContext renderContext, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        renderer.append(this.shelf.getName());
    }

    @Override
    public void paintOverlay(@NotNull RenderContext renderContext, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        LabelFormatter.appendLabel("Name", renderer);
        renderer.append(" " + this.shelf.getName());
        renderer.appendLineBreaks(1);
        LabelFormatter.appendLabel("Last modified", renderer);
        renderer.append(" " + lastChangedProvider.getFormats().getDateFormat().format(new Date(this.shelf.getModifiedTime())));
    }

    @Override
    @Nullable
    public String getKey() {
        return null;
    }

    @NotNull
    public Shelf getShelf() {
        return this.shelf;
    }
}
