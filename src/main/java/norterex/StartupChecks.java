package norterex;

import com.miratra.norterex.RepositorySettings;
import com.miratra.norterex.UiConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The checks that run once the main window is open: the advices collected during the start are
 * rendered, and later advices are rendered as they come.
 */
public final class StartupChecks {

    private StartupChecks() {
    }

    public static void schedule(@NotNull RepositorySettings repositorySettings, @NotNull UiConfig projectSettings, @NotNull RepositoryOptions repositoryOptions, @NotNull NotificationRenderer renderer, @NotNull AdviceList advices,
                                @NotNull TriggerFactory triggerFactory, @NotNull PendingNotifications pending, @NotNull Dispatcher dispatcher, @NotNull ActionExecutor actions, @NotNull UsageStats usageStats) {
        actions.runOnUi(() -> {
            usageStats.recordInvocation("startup.checks");
            for (ReminderAction advice : advices.getAdvices()) {
                renderer.render(advice, pending);
            }
            advices.addListener(list -> actions.runOnUi(() -> {
                for (ReminderAction advice : list.getAdvices()) {
                    renderer.render(advice, pending);
                }
            }));
            if (!pending.isEmpty()) {
                dispatcher.dispatch("notifications", null);
            }
        });
    }
}
