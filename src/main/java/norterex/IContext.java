package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories a window works with.
 */
public interface IContext {

    /**
     * The repository the window currently works on, or null.
     */
    @Nullable
    RootedRepository getActiveRepository();

    @NotNull
    Collection<RootedRepository> getRepositories();

    /**
     * The same as {@link #getActiveRepository()}.
     */
    @Nullable
    default RootedRepository getCurrent() {
        return getActiveRepository();
    }
}
