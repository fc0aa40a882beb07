package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the commands a log window receives by its registry's handlers, and fills the context menu
 * of its branches view: update to the branch, merge it, close it.
 */
public class LogCommandHandler extends CommandHandler {
    public LogCommandHandler(@NotNull ActionRegistryBase registry) {
        super(registry);
    }

    /**
     * The entries are the same for every selection; the action map the menu is built from holds
     * the branch handlers of the commands.
     */
    @Override
    public void update(@Nullable List nodes, @NotNull ActionSet actionSet) {
        actionSet.add(CommandIds.UPDATE);
        actionSet.add(CommandIds.MERGE);
        actionSet.addSeparator();
        actionSet.add(CommandIds.CLOSE_BRANCH);
    }

    /**
     * The menu keeps no state of its own, so there is nothing to reset when it closes.
     */
    @Override
    public void refresh() {
    }
}
