package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs git commands for a repository: the list holds the command name followed by its arguments.
 */
public abstract class CommandBase {

    /**
     * How the runner's commands are shown to the user.
     */
    @NotNull
    public abstract CommandDescriptor describe();

    @NotNull
    public abstract CheckoutResult checkout(File repository, List command);
}
