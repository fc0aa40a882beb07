package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view showing the commit list of its owner; the owner tells it when to reload.
 */
public interface ListHost {

    /** Forgets the shown commits. */
    void clear();

    /** Loads the commits again. */
    void reload();

    /** Loads the commits of the repository again and selects the given commit. */
    void refresh(@NotNull GitContext context, @Nullable LogCommitId selectedCommit);

    /** The display the view's dialogs are shown on. */
    @NotNull
    Display getLanguage();
}
