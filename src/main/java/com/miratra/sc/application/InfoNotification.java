/*
 * An informative notification that renders its label. When shown, it also places a reminder in a
 * second notification context. The reminder is skipped when that second context is the same object
 * as the main one, which is how subclasses such as AutoClosingInfoNotification opt out.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppNotification;
import norterex.NoticePlace;
import norterex.Icon;
import norterex.NotificationContext;
import norterex.Renderer;

/**
 * An informative notification. It is also shown in a second context, where that is another one.
 */
class InfoNotification extends AppNotification {
    @NotNull
    final ApplicationBase owner;
    @NotNull
    private final NotificationContext context;
    /**
     * Second context that gets a reminder; may be the same object as context.
     */
    @NotNull
    private final NotificationContext alsoShownIn;

    InfoNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                     @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context,
                     @NotNull NotificationContext alsoShownIn) {
        super(groupId, instanceId, label, type, target, dismissible, context);
        this.owner = owner;
        this.context = context;
        this.alsoShownIn = alsoShownIn;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
    }

    @Override
    public void show() {
        super.show();
        // Compares references, not equality. Passing the same context twice means the notification
        // appears only once.
        if (alsoShownIn != context) {
            alsoShownIn.showReminder(this);
        }
    }
}
