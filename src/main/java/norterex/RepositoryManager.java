package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of a window: the context they share, the repository currently shown, and the
 * commands the manager adds to the window (see {@link OptionalCommandIds}).
 */
public interface RepositoryManager extends ToolActionFactory, RebaseTools {

    @NotNull
    RepositoryContext getRepositoryContext();

    @NotNull
    ProjectTreeNode getCurrentRepository();

    @Nullable
    ActionBase getExtraAction();

    @Nullable
    ActionBase getSecondaryAction();

    @Nullable
    ActionBase getTertiaryAction();
}
