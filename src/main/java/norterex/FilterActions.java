package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of a repository window's file list and the filter action that narrows them.
 */
public interface FilterActions extends ListModel {

    /** The action that filters the rows by a text. */
    @NotNull
    ActionBase getFilterAction();

    /** The tree of the window's repositories. */
    @NotNull
    RepositoryListView getModel();

    /** The table of the files, null until the files pane made it. */
    @Nullable
    FileTable getFileTable();
}
