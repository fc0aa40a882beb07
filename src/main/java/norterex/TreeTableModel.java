package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * What a tree table shows for its values: their children, their text and, where the values are
 * drawn, their size and painting.
 */
public interface TreeTableModel {

    @NotNull
    List getChildren(@NotNull Object value);

    @NotNull
    String getText(@NotNull Object value);

    /**
     * Sets the event's width and height to the size the value's cell needs.
     */
    void measure(@NotNull Object value, @NotNull Event event);

    /**
     * Paints the value into the cell of the event; false leaves the cell to the widget.
     */
    boolean paint(@NotNull Object value, @NotNull Event event, boolean selected);
}
