package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes panel of a log window: registers its own actions into the window's action map,
 * and opens the conflict solver and index editor for its files.
 */
public interface ReloadHandler extends ObjectChangeListener {
    void putDefaults(@NotNull ResultSink actions, @NotNull ExecutionContext channel);

    /** Registers the actions that a boolean preference switches on. */
    void putWithSetting(@NotNull String key, @NotNull Preferences preferences, @NotNull ResultSink actions, @NotNull ExecutionContext channel);

    void putAll(@NotNull ResultSink actions, @NotNull ExecutionContext channel);

    void putDialogs(@NotNull DialogParent parent, @NotNull ResultSink actions, @NotNull ExecutionContext channel);

    /** Adds an action to the panel's own menu. */
    void add(@NotNull ActionBase action);

    /** Goes to the next review comment of the shown diff. */
    @Nullable
    ActionBase getNextAction();

    @Nullable
    ActionBase getPreviousAction();

    void solveConflict(@NotNull FileNode repository, @NotNull RepoPath path);

    void openIndexEditor(@NotNull FileNode repository, @NotNull RepoPath path);
}
