/*
 * Bundles the nine objects a conflict solver window is opened with into one value whose fields are
 * final references. The constructor takes them all at once, and each getter hands back the
 * reference it was given, so these options never change which object a getter returns.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a conflict solver window is opened with: the compared states, what follows solving, and
 * the settings and services it uses.
 */
public final class PanelOptions {

    /**
     * Several field names differ from their types, e.g. compareModes holds a ConflictDetector and
     * mergeSources a CompareSettingsHolder; each getter is named after its field, not its type.
     */
    @NotNull
    private final ConflictDetector compareModes;
    @NotNull
    private final ConflictSolverFactory solverFactory;
    @NotNull
    private final CompareSettingsHolder mergeSources;
    @NotNull
    private final MergeSettings mergeSettings;
    @NotNull
    private final ContextProvider context;
    @NotNull
    private final TextComponentEnvironment textSettings;
    @NotNull
    private final ListenerRegistry listeners;
    @NotNull
    private final CommandRunner commandRunner;
    @NotNull
    private final Preferences preferences;

    /**
     * Each argument is stored as given, without copying; the annotations state that none of the
     * nine may be null.
     */
    public PanelOptions(@NotNull ConflictDetector compareModes, @NotNull ConflictSolverFactory solverFactory,
                        @NotNull CompareSettingsHolder mergeSources, @NotNull MergeSettings mergeSettings,
                        @NotNull ContextProvider context, @NotNull TextComponentEnvironment textSettings,
                        @NotNull ListenerRegistry listeners, @NotNull CommandRunner commandRunner,
                        @NotNull Preferences preferences) {
        this.compareModes = compareModes;
        this.solverFactory = solverFactory;
        this.mergeSources = mergeSources;
        this.mergeSettings = mergeSettings;
        this.context = context;
        this.textSettings = textSettings;
        this.listeners = listeners;
        this.commandRunner = commandRunner;
        this.preferences = preferences;
    }

    /**
     * Every call returns the same shared instance, so any change a caller makes to it is seen by
     * all other holders of these options.
     */
    @NotNull
    public ConflictDetector getCompareModes() {
        return compareModes;
    }

    @NotNull
    public ConflictSolverFactory getSolverFactory() {
        return solverFactory;
    }

    @NotNull
    public CompareSettingsHolder getMergeSources() {
        return mergeSources;
    }

    @NotNull
    public MergeSettings getMergeSettings() {
        return mergeSettings;
    }

    @NotNull
    public ContextProvider getContext() {
        return context;
    }

    @NotNull
    public TextComponentEnvironment getTextSettings() {
        return textSettings;
    }

    @NotNull
    public ListenerRegistry getListeners() {
        return listeners;
    }

    @NotNull
    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }
}
