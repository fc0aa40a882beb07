/*
 * Shows a notification made only of its label, with no actions. The constructor passes the group,
 * label, icon, place, dismissible flag and context to the base notification.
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
 * A notification that shows its message and can be closed.
 */
final class WarningNotification extends AppNotification {
    @NotNull
    final ApplicationBase owner;

    WarningNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                      @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context) {
        super(groupId, instanceId, label, type, target, dismissible, context);
        this.owner = owner;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        // Only the label is drawn, with no blank lines, separator or actions.
        renderer.text(getLabel());
    }
}
