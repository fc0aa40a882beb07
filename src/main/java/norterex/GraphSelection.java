package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a repository window's graph: the selected repository graph and the selected
 * rows.
 */
public interface GraphSelection extends ActionContext {

    /**
     * The graph of the single selected repository, or null.
     */
    @Nullable
    Object getSelectedGraph();

    /**
     * The selected rows.
     */
    @NotNull
    List getItems();

    void addRowSelectionListener(@NotNull RowSelectionListener listener);
}
