package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hides untracked and ignored revisions according to the view options; all other states stay
 * visible. As the filter of a file view it tells the options it shows the files with.
 */
public final class ChangeVisibilityFilter extends AbstractFilter<RevisionState> implements FilterOptions
  {
    private ChangeVisibilityFilter(ViewOptions showOptions) {
      super(showOptions, new StatusStyler(showOptions));
    }

    public static ChangeVisibilityFilter create() {
      // Uses fresh view options built from preferences, so each instance reads its own settings.
      return new ChangeVisibilityFilter(new ViewOptions(PreferenceStoreFactory.create()));
    }

    /** The view options the window's file views are shown with. */
    @NotNull
    @Override
    public ViewOptions getOptions() {
      return settings;
    }

    /** A file view selects no refs. */
    @Nullable
    @Override
    public RefSelection getSelection() {
      return null;
    }

    /** A file view shows no commits of refs. */
    @NotNull
    @Override
    public Set<CommitId> getRefSet() {
      return Collections.emptySet();
    }

    @Override
    protected boolean isVisible(@NotNull RevisionState revision) {
      NodeState status = revision.getState();
      if (status == NodeState.UNTRACKED) return settings.isShowUnversionedFiles();
      if (status == NodeState.IGNORED) return settings.isShowIgnoredFiles();
      return true;
    }
  }
