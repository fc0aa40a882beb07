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
    Repository7 getActiveRepository();

    @NotNull
    Collection<Repository7> getRepositories();

    /**
     * The same as {@link #getActiveRepository()}.
     */
    @Nullable
    default Repository7 getCurrent() {
        return getActiveRepository();
    }
}
