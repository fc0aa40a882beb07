package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The drag side of a table: where a drag may start, what the dragged items carry, and the native
 * transfer the drag also offers to other applications.
 */
public interface TransferSource {

    /** Whether a drag may start at the given index (a column or a row) of the table. */
    boolean isNameColumn(Table table, int index);

    /** What the dragged items carry; {@link DragContents#EMPTY} when they cannot be dragged. */
    @NotNull
    DragContents createTransferData(List items, int flags);

    /** The native transfer offered besides the items, null for none. */
    @Nullable
    TransferTarget getDragSource();
}
