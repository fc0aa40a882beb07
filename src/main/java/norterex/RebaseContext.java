package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What rebase actions of a view share.
 */
public interface RebaseContext {

    /**
     * The options the rebase tasks remember.
     */
    @NotNull
    TaskOptions getOptions();

    /** The name of what the rebase works on, shown with the rebase task. */
    @NotNull
    String getDisplayName();
}
