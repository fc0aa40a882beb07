package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BranchList;
import norterex.CompareSettings;
import norterex.ComponentFactory;
import norterex.DeepGitContext;
import norterex.Journal;
import norterex.MenuFactory;
import norterex.MenuSetup;
import norterex.MergeSettings;

/**
 * Keeps what the application stores for the account the license belongs to, and builds the
 * menus of the windows once, on first use; the Review menu depends on the account's license. It
 * also hands the DeepGit window what it takes from the application.
 */
public final class PersistenceManager implements ComponentFactory {
    private final AccountLicenseSource licenseSource;
    @NotNull
    private final MainSettings mainSettings;
    @NotNull
    private final DeepGitContext deepGitContext;
    private MenuSetup menuSetup;
    private MenuFactory menuFactory;
    @NotNull
    private volatile Journal journal = BranchList.EMPTY;

    public PersistenceManager(@NotNull AccountLicenseSource licenseSource, @NotNull MainSettings mainSettings,
                              @NotNull DeepGitContext deepGitContext) {
        this.licenseSource = licenseSource;
        this.mainSettings = mainSettings;
        this.deepGitContext = deepGitContext;
    }

    /** The compare settings of the main settings. */
    @Override
    @NotNull
    public CompareSettings getCompareSettings() {
        return mainSettings.getCompareSettingsHolder().getCompareSettings();
    }

    @Override
    @NotNull
    public MergeSettings getMergeSettings(boolean baseChanges) {
        return mainSettings.getMergeSettings(baseChanges);
    }

    /** What the DeepGit window takes from the application. */
    @NotNull
    public DeepGitContext getDeepGitContext() {
        return deepGitContext;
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
    public Journal getJournal() {
        return journal;
    }

    /** Makes the journal the one the context's views show, e.g. when its window shows it. */
    public void setJournal(@NotNull Journal journal) {
        this.journal = journal;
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
