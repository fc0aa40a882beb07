package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ComponentFactory;
import norterex.MenuFactory;
import norterex.MenuSetup;

/**
 * Keeps what the application stores for the account the license belongs to, and builds the
 * menus of the windows once, on first use; the Review menu depends on the account's license.
 */
public final class PersistenceManager implements ComponentFactory {
    private final AccountLicenseSource licenseSource;
    private MenuSetup menuSetup;
    private MenuFactory menuFactory;

    public PersistenceManager(@NotNull AccountLicenseSource licenseSource) {
        this.licenseSource = licenseSource;
    }

    @NotNull
    public AccountLicenseSource getLicenseSource() {
        return licenseSource;
    }

    @Override
    @NotNull
    public synchronized MenuSetup getMenuSetup() {
        if (menuSetup == null) {
            menuSetup = new MenuSetup();
        }
        return menuSetup;
    }

    @Override
    @NotNull
    public synchronized MenuFactory getMenuFactory() {
        if (menuFactory == null) {
            menuFactory = new MenuFactory(licenseSource);
        }
        return menuFactory;
    }
}
