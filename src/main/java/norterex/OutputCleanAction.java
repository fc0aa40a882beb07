package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the finished command blocks from the output view; enabled while there are any.
 */
final class OutputCleanAction extends ActionBase {
    @NotNull
    private final OutputCleaner owner;

    OutputCleanAction(@NotNull OutputCleaner owner) {
        super("Clear");
        this.owner = owner;
    }

    @Override
    protected boolean isEnabled() {
        return !owner.getExpiredBlocks(0L, false).isEmpty();
    }

    @Override
    protected void execute() {
        owner.cleanAll();
    }
}
