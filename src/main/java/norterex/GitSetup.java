package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git executable chosen while setting up the application, written to the Git executable
 * setting; the setup asks again when it changed.
 */
public final class GitSetup {

    @NotNull
    private final GitExecutableSetting setting;
    @NotNull
    private final BackgroundContext executor;
    @Nullable
    private Path executable;
    private boolean relaxedVersionCheck;
    private boolean changed;

    public GitSetup(@NotNull GitExecutableSetting setting, @NotNull BackgroundContext executor) {
        this.setting = setting;
        this.executor = executor;
        this.executable = setting.getExecutable();
    }

    /**
     * Runs the setup's background work, e.g. checking executables.
     */
    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }

    @Nullable
    public Path getExecutable() {
        return executable;
    }

    public boolean isRelaxedVersionCheck() {
        return relaxedVersionCheck;
    }

    /**
     * Takes the executable; null means to go on without Git and keeps the setting as it is.
     */
    public void setExecutable(@Nullable Path executable, boolean relaxedVersionCheck) {
        this.executable = executable;
        this.relaxedVersionCheck = relaxedVersionCheck;
        if (executable != null) {
            setting.setExecutable(executable);
        }
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * What to do with the executable that a search found: take it, or, when none was found and the
     * setup may not ask, tell the user to configure it later.
     *
     * @return null when nothing was found and the setup asks for the executable itself
     */
    @Nullable
    public Result applyExecutable(@Nullable Path found, boolean relaxedVersionCheck, boolean allowSetup) {
        if (found != null) {
            return parent -> setExecutable(found, relaxedVersionCheck);
        }
        if (allowSetup) {
            return null;
        }
        return parent -> Dialogs.showWarning("sgSetupGitNotFound", SetupTexts.getExecutableTitle(),
                "No Git executable has been found.",
                "Please configure the Git executable in the preferences.", false, parent);
    }
}
