package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A tree entry that carries a value, e.g. the repository node a row of a repository tree stands
 * for.
 */
public interface ValueEntry {

    @Nullable
    Object getValue();
}
