package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository window's view, combining the repository, window, tool and command contexts.
 */
public interface RepoView
  extends RepoContext, WindowContext, ToolContext, CommandContext
{
    @NotNull
    WindowOperationHost getWindowOperationHost();

    @NotNull
    ViewComponents getViewComponents();

    @NotNull
    Preferences getPreferences();

    @NotNull
    UiContext getUiContext();

    @NotNull
    ViewModel getViewModel();

    @NotNull
    LastChangedProvider getLastChangedProvider();

    @NotNull
    ActionEnabledCheck getActionEnabledCheck();

    @NotNull
    ClientEnvironmentFactory getClientEnvironmentFactory();

    @NotNull
    ScanSettings getScanSettings();

    /**
     * Unlike the other getters this one carries no not-null annotation.
     */
    Refreshable getRefreshable();

    /**
     * Operations run through the window's own operation host.
     */
    @Override
    @NotNull
    default OperationHost getOperationHost() {
        return getWindowOperationHost();
    }
}
