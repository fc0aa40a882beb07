package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Counter;
import norterex.DeepGitContext;
import norterex.LicenseManager;
import norterex.LicenseState;
import norterex.OpenLogOperation;
import norterex.RegisterLicenseDialog;
import norterex.BackgroundContext;
import norterex.UsageStats;
import norterex.ViewSettings;

/**
 * What the DeepGit window takes from the host: the application, its license and installation
 * data, the main window as owner, the host's background work, the view settings of the main
 * settings, and the host's repository context to open logs with. The host is read when the window
 * asks, so the context may be created while the host is still being built.
 */
final class HostDeepGitContext implements DeepGitContext {

    @NotNull
    private final NorteRexHost host;
    /** How often the window was opened in this session. */
    private final Counter launchCounter = new Counter(0);

    HostDeepGitContext(@NotNull NorteRexHost host) {
        this.host = host;
    }

    @NotNull
    @Override
    public BackgroundContext getRepository() {
        return host.getActionSet();
    }

    /**
     * Opens the log of the source at the commit, as the host's main window does; the log window
     * shows itself.
     */
    @NotNull
    @Override
    public LogLauncher getLogLauncher() {
        return (source, commit, options, settings) -> OpenLogOperation.openLog(host.getActionRegistry(), source, commit, settings.getDialogParent(),
                                                                         (view, parent) -> {
                                                                         });
    }

    @NotNull
    @Override
    public com.miratra.sc.application.Application getApplication() {
        return host.getApplicationSettings();
    }

    @NotNull
    @Override
    public LicenseManager getLicenseManager() {
        return host.getRepositoryList();
    }

    @NotNull
    @Override
    public LicenseState getLicenseSettings() {
        return host.getLicenseState();
    }

    @NotNull
    @Override
    public Object getWindowManager() {
        return host.getProperties();
    }

    @NotNull
    @Override
    public Counter getLaunchCounter() {
        return launchCounter;
    }

    @NotNull
    @Override
    public UsageStats getUsageStatistics() {
        return host.getAppContext().getFileSettings();
    }

    /**
     * The registration opens the dialog that activates a license, over the main window.
     */
    @NotNull
    @Override
    public Registration getRegistration() {
        return () -> (Runnable) () -> RegisterLicenseDialog.create(host.getPreferenceStore(), host.getResourceManager(),
                                                                  host.getProperties().getDialogParent()).invoke();
    }

    @NotNull
    @Override
    public ViewSettings getSettings() {
        return host.getAppContext().getMainSettings().getViewSettings();
    }
}
