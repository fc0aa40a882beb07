package norterex;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The services a log window's operations and tree ask for, in one place.
 */
public final class RepoRequests {

    @NotNull
    private final ClientEnvironmentFactory environments;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final ViewSettings viewSettings;
    @NotNull
    private final CommandRegistry commands;
    @NotNull
    private final ViewProvider view;
    @NotNull
    private final ViewRefresher refresher;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final Repository4 appContext;

    public RepoRequests(@NotNull ClientEnvironmentFactory environments, @NotNull RepoContext context, @NotNull ViewSettings viewSettings,
                        @NotNull CommandRegistry commands, @NotNull ViewProvider view, @NotNull ViewRefresher refresher,
                        @NotNull MainSettings settings, @NotNull Repository4 appContext) {
        this.environments = environments;
        this.context = context;
        this.viewSettings = viewSettings;
        this.commands = commands;
        this.view = view;
        this.refresher = refresher;
        this.settings = settings;
        this.appContext = appContext;
    }

    @NotNull
    public ClientEnvironmentFactory getEnvironments() {
        return environments;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }

    @NotNull
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    @NotNull
    public CommandRegistry getCommands() {
        return commands;
    }

    /** Where the views of the window read their settings and services from. */
    @NotNull
    public ViewProvider getView() {
        return view;
    }

    @NotNull
    public ViewRefresher getRefresher() {
        return refresher;
    }

    @NotNull
    public MainSettings getSettings() {
        return settings;
    }

    @NotNull
    public Repository4 getAppContext() {
        return appContext;
    }
}
