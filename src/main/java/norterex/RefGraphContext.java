/*
 * Adds an Ev context to the base view model; RefGraph.setRef casts it to RepositoryProvider when
 * it builds its browser.
 */
package norterex;

public final class RefGraphContext extends BranchViewModel {

  private final Ev context;

  public RefGraphContext(Ev context, LastChangedProvider lastChangedProvider,
      BackgroundContext path, RepoSettings settings, Preferences preferences,
      ViewRefresher viewRefresher) {
    super(path, settings, preferences, viewRefresher, lastChangedProvider);
    this.context = context;
  }

  public Ev getContext() {
    return context;
  }
}
