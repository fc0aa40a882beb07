package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a running command is shown: its title and, for a cancellable command, the flag that cancels
 * it.
 */
public final class CommandDescriptor {

    private static final CommandDescriptor DEFAULTS = new CommandDescriptor(null, null);

    @Nullable
    private final String title;
    @Nullable
    private final CancelFlag cancelFlag;

    public CommandDescriptor(@Nullable String title, @Nullable CancelFlag cancelFlag) {
        this.title = title;
        this.cancelFlag = cancelFlag;
    }

    /**
     * No title of its own and not cancellable.
     */
    @NotNull
    public static CommandDescriptor defaults() {
        return DEFAULTS;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public boolean isCancellable() {
        return cancelFlag != null && cancelFlag.isCancellable();
    }

    public void cancel() {
        if (isCancellable()) {
            cancelFlag.cancel();
        }
    }
}
