package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives an action object what the action table knows about it, e.g. its key stroke.
 */
public interface ActionContributor {
    void contribute(@NotNull ActionBase action);
}
