package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the context of a panel, for one repository or, with null, for the workspace.
 */
public interface PanelContextFactory {
    @NotNull
    PanelContext getPanelContext(@Nullable RootedRepository repository);
}
