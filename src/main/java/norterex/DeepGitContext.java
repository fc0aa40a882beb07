package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

/**
 * What the DeepGit window takes from the application it runs in.
 */
public interface DeepGitContext {
    /** Runs the window's background work. */
    @NotNull
    BackgroundContext getRepository();

    @NotNull
    LogLauncher getLogLauncher();

    @NotNull
    Application getApplication();

    @NotNull
    LicenseManager getLicenseManager();

    @NotNull
    LicenseState getLicenseSettings();

    /** The owner of the window. */
    @NotNull
    Object getWindowManager();

    /** Counts how often the window was opened. */
    @NotNull
    Counter getLaunchCounter();

    @NotNull
    UsageStats getUsageStatistics();

    @NotNull
    Registration getRegistration();

    @NotNull
    ViewSettings getSettings();

    /**
     * Opens a log window.
     */
    interface LogLauncher {
        void open(@NotNull DataSourceImpl source, @NotNull CommitHolder commit, @NotNull LogWindowOptions options, @NotNull RepoSettings settings);
    }

    /**
     * How the user registers a license.
     */
    interface Registration {
        /** The action that opens the registration. */
        @NotNull
        Object getRegisterAction();
    }
}
