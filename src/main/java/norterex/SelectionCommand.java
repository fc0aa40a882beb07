package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command run on the selection of a view; afterwards its result, if any, is applied to the
 * view, e.g. to select the commit the command produced.
 */
public interface SelectionCommand {

    @Nullable
    CommandOutcome execute(@NotNull Object selection, @NotNull CommandContext context,
                           @NotNull CommandOptions options, @NotNull ProgressMonitor monitor,
                           @NotNull ExecutionContext execution) throws OperationFailedException;

    /** The roots of the repositories the command changes. */
    @NotNull
    Set getAffectedRoots();

    @Nullable
    CommandResult getResult(@NotNull ResultContext context);
}
