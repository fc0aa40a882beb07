/*
 * Opens the license agreement URL obtained from ApplicationInfo in the system browser. If the
 * browser cannot be opened, it shows an error dialog that contains the URL so the user can open it
 * by hand.
 */
package com.miratra.sc.application;

import norterex.ActionBase;
import norterex.Browser;
import norterex.DialogParent;
import norterex.Dialogs;
import org.jetbrains.annotations.NotNull;

/**
 * License Agreement: shows the agreement shipped with the installation in the browser.
 */
public final class LicenseAgreementAction extends ActionBase {

    private final Application application;
    private final DialogParent parent;

    public LicenseAgreementAction(@NotNull Application application, @NotNull DialogParent parent) {
        super(LicenseAgreementTexts.title);
        this.application = application;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        final String url = ApplicationInfo.from(application);
        // A false result means the browser could not be started. The URL is then shown in the
        // dialog text instead.
        if (!Browser.open(url)) {
            Dialogs.showError(null, LicenseAgreementTexts.title, "Could not open your browser.",
                    "Please open the following URL yourself in the browser: " + url, false, parent);
        }
    }
}
