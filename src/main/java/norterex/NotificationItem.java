package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification row of a window: an id that tells whether it was shown before, a message with an
 * icon, an optional action and whether the user can dismiss it.
 */
public final class NotificationItem {

    @NotNull
    private final String id;
    @Nullable
    private final String title;
    @NotNull
    private final String message;
    @NotNull
    private final Icon icon;
    @Nullable
    private final Runnable action;
    private final boolean dismissable;
    @NotNull
    private final NotificationController controller;
    @NotNull
    private final MainWindowContext context;

    public NotificationItem(@NotNull String id, @Nullable String title, @NotNull String message, @NotNull Icon icon,
                            @Nullable Runnable action, boolean dismissable, @NotNull NotificationController controller,
                            @NotNull MainWindowContext context) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.action = action;
        this.dismissable = dismissable;
        this.controller = controller;
        this.context = context;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public Icon getIcon() {
        return icon;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    @NotNull
    public MainWindowContext getContext() {
        return context;
    }

    /** Runs the notification's action, if it has one, and removes the notification. */
    public void perform() {
        if (action != null) {
            action.run();
        }
        dismiss();
    }

    public void dismiss() {
        controller.remove(this);
    }
}
