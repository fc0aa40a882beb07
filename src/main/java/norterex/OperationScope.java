package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a tree operation runs for: the command that started it.
 */
public final class OperationScope {

    @NotNull
    private final Command command;

    public OperationScope(@NotNull Command command) {
        this.command = command;
    }

    @NotNull
    public Command getCommand() {
        return command;
    }
}
