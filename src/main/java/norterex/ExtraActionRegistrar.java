package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the error tests of a log window: one error is shown to the user, the other only
 * logged, to check how errors are reported.
 */
public final class ExtraActionRegistrar {

    private ExtraActionRegistrar() {
    }

    public static void registerExtras(@NotNull ResultSink actions, @NotNull ExecutionContext channel, @NotNull RepoContext context,
                                      @NotNull Object commandContext, @NotNull DialogParent parent) {
        TemplateService templates = context.getPreferences().getApplicationContext().getTemplateService();
        actions.register(CommandIds.debugThrowVisibleException, new DebugThrowVisibleAction(templates), channel);
        actions.register(CommandIds.debugThrowSilentException, new DebugThrowSilentAction(templates), channel);
    }
}
