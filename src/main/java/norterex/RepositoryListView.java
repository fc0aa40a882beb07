package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The view of a window's repositories, e.g. the repository tree of a Git or a Mercurial window:
 * the actions that pick repositories (obsolete ones, those of the selection) select them in it.
 */
public interface RepositoryListView {

    /** The control that shows the repositories. */
    @NotNull
    Control getControl();

    /** Selects the given repositories (StoredRepository) in the view. */
    void selectItems(@NotNull Set repositories);

    /** Shows the repositories again. */
    void refreshView();
}
