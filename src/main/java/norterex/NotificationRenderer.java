package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows advices as notifications: each advice is shown through its own list of notifications
 * (AdviceList). With autoShow set, new advices appear at once; otherwise they wait until the user
 * opens the notifications.
 */
public final class NotificationRenderer {

    private final AdviceList notifications;
    private final boolean autoShow;
    private final ModifierFormat modifierFormat;

    public NotificationRenderer(@NotNull AdviceList notifications, boolean autoShow, @NotNull ModifierFormat modifierFormat) {
        this.notifications = notifications;
        this.autoShow = autoShow;
        this.modifierFormat = modifierFormat;
    }

    public void render(@NotNull ReminderAction advice, @NotNull PendingNotifications pending) {
        if (autoShow) {
            notifications.save(advice);
        } else {
            pending.add(advice);
        }
    }

    @NotNull
    public ModifierFormat getModifierFormat() {
        return modifierFormat;
    }
}
