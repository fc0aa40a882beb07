/*
 * Tells the user that their license's free updates have ended. It offers an upgrade link only when
 * the license validator knows a purchase URL, and always offers "never again". Rendering and click
 * handling are tied together by the UPGRADE command string. Any other command goes to the base
 * notification.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppNotification;
import norterex.Browser;
import norterex.NoticePlace;
import norterex.Icon;
import norterex.LicenseValidator;
import norterex.NotificationContext;
import norterex.Renderer;

/**
 * Tells that the license's free updates have ended, so this version is not covered by it, with
 * a link to the purchase page where there is one.
 */
final class FreeUpdatesExpiredNotification extends AppNotification {
    /**
     * Command string shared by the rendered action and performAction; the two must match.
     */
    private static final String UPGRADE = "upgrade";

    @NotNull
    final ApplicationBase owner;
    @NotNull
    private final LicenseValidator licenseValidator;

    FreeUpdatesExpiredNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                                   @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context,
                                   @NotNull LicenseValidator licenseValidator) {
        super(groupId, instanceId, label, type, target, dismissible, context);
        this.owner = owner;
        this.licenseValidator = licenseValidator;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
        renderer.blankLines(1);
        renderer.text("The free updates of your license have ended; this version is not covered by it.");
        renderer.blankLines(2);
        // With no purchase URL, neither the upgrade action nor its separator is added, and the
        // never-again action stands alone.
        if (licenseValidator.getPurchaseUrl() != null) {
            addAction("Upgrade License", UPGRADE, renderer);
            addSeparator(renderer);
        }
        addNeverAgainAction(renderer);
    }

    @Override
    public void performAction(@NotNull String command) {
        if (UPGRADE.equals(command)) {
            // The URL is read again at click time. If it is null by then, the click does nothing
            // and does not reach the base class.
            final String url = licenseValidator.getPurchaseUrl();
            if (url != null) {
                Browser.openUrl(url);
            }
            return;
        }
        // Commands other than UPGRADE, such as the never-again action, are handled by the base
        // notification.
        super.performAction(command);
    }
}
