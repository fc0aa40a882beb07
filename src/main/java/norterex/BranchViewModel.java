/*
 * Holds the parts a branch view needs: background context, repository settings, ref preferences,
 * view refresher and last-changed provider, all set once in the constructor. BranchView reads the
 * paint context when it builds its controller. It passes the ref model and the view state to the
 * controller's load. getRefModel is the only getter that is not final, so a subclass can return a
 * different preferences object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BranchViewModel {

    private final BackgroundContext repository;
    private final RepoSettings settings;
    private final Preferences refModel;
    private final ViewRefresher viewState;
    private final LastChangedProvider paintContext;

    protected BranchViewModel(@NotNull BackgroundContext repository,
                              @NotNull RepoSettings settings,
                              @NotNull Preferences refModel,
                              @NotNull ViewRefresher viewState,
                              @NotNull LastChangedProvider paintContext) {
        this.repository = repository;
        this.settings = settings;
        this.refModel = refModel;
        this.viewState = viewState;
        this.paintContext = paintContext;
    }

    @NotNull
    public final BackgroundContext getRepository() {
        return repository;
    }

    @NotNull
    public final RepoSettings getSettings() {
        return settings;
    }

    @NotNull
    public Preferences getRefModel() {
        return refModel;
    }

    @NotNull
    public final ViewRefresher getViewState() {
        return viewState;
    }

    @NotNull
    public final LastChangedProvider getPaintContext() {
        return paintContext;
    }

}
