package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the actions of a menu act on: the actions by command, the selected repository and the
 * selection in its view.
 */
public interface MenuContext {

    @Nullable
    ActionBase getAction(@NotNull Action action);

    /** The selected repository, null when none is. */
    @Nullable
    RepositoryRoot getRepository();

    /** The refs selected in the repository's view. */
    @NotNull
    BrowserState getBrowserState();
}
