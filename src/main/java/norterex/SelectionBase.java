package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selection of refs that a tree of refs shows checked.
 */
public abstract class SelectionBase {

    /**
     * The refs selected now.
     */
    @NotNull
    public abstract SelectionRoots getCurrent();
}
