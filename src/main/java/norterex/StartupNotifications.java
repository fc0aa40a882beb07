/*
 * Queues one task on the UI thread that turns pending startup notifications into saved advices and
 * then shows them. When the task runs with nothing pending, it returns at once, without counting a
 * usage and without calling showNotifications. Otherwise every pending advice is saved first, and
 * the given runnable then displays the result.
 */
package norterex;

import com.miratra.norterex.RepositorySettings;
import com.miratra.norterex.UiConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the notifications that are pending after the start, on the UI thread once the start has
 * finished.
 */
public final class StartupNotifications {

    private StartupNotifications() {
    }

    public static void schedule(@NotNull RepositorySettings repositorySettings, @NotNull UiConfig projectSettings, @NotNull RepositoryOptions repositoryOptions, @NotNull PasswordStore passwordStore, @NotNull NotificationRenderer renderer,
                                @NotNull PendingNotifications pending, @NotNull Runnable showNotifications, @NotNull AdviceList advices, @NotNull UsageStats usageStats, @NotNull ActionExecutor actions) {
        actions.runOnUi(() -> {
            // The check runs inside the queued task rather than at schedule time, so notifications
            // added before the UI thread gets to it still count.
            if (pending.isEmpty()) {
                return;
            }
            usageStats.recordInvocation("startup.notifications");
            // Saving comes before showNotifications.run, so whatever that runnable reads from the
            // advice list already holds these entries.
            for (ReminderAction advice : pending.takeAll()) {
                advices.save(advice);
            }
            showNotifications.run();
        });
    }
}
