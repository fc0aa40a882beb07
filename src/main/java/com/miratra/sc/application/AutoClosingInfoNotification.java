/*
 * An informative notification whose reminder is never shown in a second context. It passes its one
 * context to InfoNotification as both the main and the second context.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NotificationContext;

/**
 * An informative notification meant to close by itself after its auto-close delay.
 */
final class AutoClosingInfoNotification extends InfoNotification {
    AutoClosingInfoNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                                @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context) {
        // Passing context twice makes alsoShownIn the same object as context, so
        // InfoNotification.show skips the extra reminder.
        super(owner, groupId, instanceId, label, type, target, dismissible, context, context);
    }
}
