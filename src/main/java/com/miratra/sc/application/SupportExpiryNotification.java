/*
 * Shows a license-support notice: the label, two blank lines, then a support action and a
 * separator when the license validator offers a purchase URL, and always a never-again action. The
 * support action sends the RENEW command back to performAction, which opens the purchase URL in
 * the browser. Any other command is handed to the base notification.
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
 * Tells that the support period of the license will expire or has expired, with a link to the
 * purchase page where there is one.
 */
final class SupportExpiryNotification extends AppNotification {
    /**
     * Command string that links the action added in execute to the check in performAction.
     */
    private static final String RENEW = "renew";

    @NotNull
    final ApplicationBase owner;
    private final boolean expired;
    @NotNull
    private final LicenseValidator licenseValidator;

    SupportExpiryNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                              @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context,
                              boolean expired, @NotNull LicenseValidator licenseValidator) {
        super(groupId, instanceId, label, type, target, dismissible, context);
        this.owner = owner;
        // Only picks the action's caption: "Renew Support" when true, "Extend Support" when false.
        this.expired = expired;
        this.licenseValidator = licenseValidator;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
        renderer.blankLines(2);
        if (licenseValidator.getPurchaseUrl() != null) {
            addAction(expired ? "Renew Support" : "Extend Support", RENEW, renderer);
            addSeparator(renderer);
        }
        addNeverAgainAction(renderer);
    }

    @Override
    public void performAction(@NotNull String command) {
        if (RENEW.equals(command)) {
            // The purchase URL is fetched again and checked for null here. With none, the command
            // does nothing and is not passed to the base class.
            final String url = licenseValidator.getPurchaseUrl();
            if (url != null) {
                Browser.openUrl(url);
            }
            return;
        }
        // Commands other than RENEW are left to the base notification.
        super.performAction(command);
    }
}
