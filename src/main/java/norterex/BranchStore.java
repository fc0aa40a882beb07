package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The branches of a repository as a window knows them.
 */
public interface BranchStore {

    /** Reads the branch again, e.g. after its upstream was changed in the configuration. */
    void refresh(@NotNull RefName3 branch);
}
