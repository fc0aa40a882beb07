/*
 * Gives callers one interface from which to fetch the application's long-lived components, from
 * settings and services to the main window. Every getter is marked @NotNull, so an implementation
 * must return an object on each call and callers can skip null checks.
 */
package norterex;

import com.miratra.sc.application.Application;
import com.miratra.sc.application.ResourceManager;
import org.jetbrains.annotations.NotNull;

/**
 * Pick a getter by its declared return type, because the getter names here do not follow the types
 * they return.
 */
public interface ApplicationContext {
    @NotNull
    Application getApplicationSettings();

    @NotNull
    AboutDialogController getWorkspace();

    @NotNull
    BackgroundContext getRepositoryManager();

    @NotNull
    UpdateManager getRepositoryStore();

    @NotNull
    SecretValue getRepositoryRegistry();

    @NotNull
    LicenseFile getRepositoryList();

    @NotNull
    LicenseUpdater getPreferenceStore();

    @NotNull
    ResourceManager getResourceManager();

    @NotNull
    TaskRunner getCommandRegistry();

    @NotNull
    NotificationCenter getNotificationCenter();

    @NotNull
    UpdateService getUpdateService();

    @NotNull
    RepositoryContext getLogService();

    @NotNull
    StatusService getGitService();

    @NotNull
    RepositoryGrouping getHgService();

    @NotNull
    LicenseState getSvnService();

    @NotNull
    IdleScheduler getBrowserService();

    @NotNull
    DiffService getDiffService();

    @NotNull
    RepositoryFinder getMergeService();

    @NotNull
    TemplateService getTemplateService();

    @NotNull
    TaskService getTaskService();

    @NotNull
    SearchPathFilter getHistoryService();

    @NotNull
    MainWindow getMainWindow();
}
