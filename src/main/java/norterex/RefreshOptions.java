package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command whose changes are refreshed afterwards: it is shown in the Output view like any task,
 * and its refresh is queued under a key, so a refresh still waiting is not queued twice.
 */
public interface RefreshOptions extends OutputTask {

    /** The key the refresh is queued under; by default the task's name. */
    @NotNull
    default Object getKey() {
        return getName();
    }
}
