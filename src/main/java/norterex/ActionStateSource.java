package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A view whose selection actions run on: it tells the state they run in.
 */
public interface ActionStateSource {

    /**
     * The selected status row and items, and whether the action runs in a batch.
     */
    @NotNull
    ActionState getActionState();
}
