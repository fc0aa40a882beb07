package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the error tests of a log window: one error is shown to the user, the other only
 * logged, to check how errors are reported.
 */
public final class ExtraActionRegistrar {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.debug");

    private ExtraActionRegistrar() {
    }

    public static void registerExtras(@NotNull ResultSink actions, @NotNull ExecutionContext channel, @NotNull RepoContext context,
                                      @NotNull Object commandContext, @NotNull DialogParent parent) {
        actions.register(CommandIds.debugThrowVisibleException, new ActionBase("Throw Visible Exception") {
            protected void execute() {
                throw new IllegalStateException("Visible test exception");
            }
        }, channel);
        actions.register(CommandIds.debugThrowSilentException, new ActionBase("Throw Silent Exception") {
            protected void execute() {
                LOG.error("Silent test exception", new IllegalStateException("Silent test exception"));
            }
        }, channel);
    }
}
