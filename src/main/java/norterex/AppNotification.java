package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification of the application. With an auto-close delay it closes by itself that many
 * seconds after it was shown.
 */
public abstract class AppNotification extends ReminderAction {
    private int autoCloseDelay;

    protected AppNotification(@NotNull String groupId, @Nullable String instanceId, @NotNull String label, @NotNull Icon type,
                              @Nullable NoticePlace target, boolean dismissible, @NotNull NodeListener manager) {
        super(groupId, instanceId, label, type, target, dismissible, manager);
    }

    /**
     * @param seconds the delay after showing; 0 keeps the notification open
     */
    public void setAutoCloseDelay(int seconds) {
        this.autoCloseDelay = seconds;
    }

    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    @Override
    public void show() {
        super.show();
        if (autoCloseDelay > 0) {
            // Closing only hides it for now (state 1), like "remind me later".
            ResourceManager.runAsync(() -> Display.getCurrent().timerExec(autoCloseDelay * 1000, () -> notifyState(1)));
        }
    }
}
