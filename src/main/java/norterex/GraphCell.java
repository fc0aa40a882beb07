package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cell of the drawn log graph: the row object it belongs to, what it shows, its horizontal
 * bounds, the item cells it lays out and the connections drawn from it to linked cells.
 */
public class GraphCell implements GraphElement, Highlight {
    @Nullable
    private final Object data;
    @Nullable
    private final Object content;
    private final List<GraphCell> items = new ArrayList<>();
    private final List<GraphCell> linkedCells = new ArrayList<>();
    private final List<DrawContext> drawContexts = new ArrayList<>();
    private int x;
    private int width;

    /**
     * @param data    the row the cell belongs to
     * @param content what the cell shows: a ref, or the row itself for its dot
     */
    public GraphCell(@Nullable Object data, @Nullable Object content) {
        this.data = data;
        this.content = content;
    }

    /** The row object the cell belongs to. */
    @Nullable
    public Object getData() {
        return data;
    }

    @Nullable
    public Object getNode() {
        return data;
    }

    @Nullable
    @Override
    public Object getCommit() {
        return data;
    }

    @Nullable
    public Object getContent() {
        return content;
    }

    public void setBounds(int x, int width) {
        this.x = x;
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public void addItem(@NotNull GraphCell item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** The item cells whose bounds cover the given horizontal position, in drawing order. */
    @NotNull
    public List<GraphCell> getItemsAt(int position) {
        final List<GraphCell> result = new ArrayList<>();
        for (GraphCell item : items) {
            if (position >= item.x && position < item.x + item.width) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Connects this cell with another one; each side gets the connection drawn from it, and the
     * two connections are each other's partner.
     */
    public void link(@NotNull GraphCell other) {
        final DrawContext out = new DrawContext(this, other);
        final DrawContext in = new DrawContext(other, this);
        out.setPartner(in);
        in.setPartner(out);
        drawContexts.add(out);
        other.drawContexts.add(in);
        linkedCells.add(other);
        other.linkedCells.add(this);
    }

    /** The cells this one is connected with. */
    @NotNull
    public List<GraphCell> getLinkedCells() {
        return Collections.unmodifiableList(linkedCells);
    }

    /** The connections drawn from this cell. */
    @NotNull
    public List<DrawContext> getDrawContexts() {
        return Collections.unmodifiableList(drawContexts);
    }
}
