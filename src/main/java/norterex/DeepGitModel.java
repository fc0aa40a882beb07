package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a DeepGit window that outlives its widgets: its license, its services and how it
 * runs actions.
 */
public final class DeepGitModel {
    @NotNull
    private final DeepGitContext context;
    @NotNull
    private final LicenseCheck license;
    @NotNull
    private final ActionRunner actionRunner = (model, action, parameters) -> action.run();

    public DeepGitModel(@NotNull DeepGitContext context, @NotNull LicenseCheck license) {
        this.context = context;
        this.license = license;
    }

    @NotNull
    public LicenseCheck getLicense() {
        return license;
    }

    @NotNull
    public DeepGitContext getServices() {
        return context;
    }

    /**
     * What actions run by the action runner work on.
     */
    @NotNull
    public DeepGitModel getActionContext() {
        return this;
    }

    @NotNull
    public ActionRunner getActionRunner() {
        return actionRunner;
    }

    /**
     * Runs actions of the window.
     */
    public interface ActionRunner {
        void run(@NotNull DeepGitModel model, @NotNull Runnable action, @NotNull Map<String, Object> parameters);
    }
}
