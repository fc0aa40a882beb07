package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hides untracked and ignored revisions according to the view options; all other states stay
 * visible.
 */
public final class ChangeVisibilityFilter extends AbstractFilter<RevisionState>
  {
    private ChangeVisibilityFilter(ViewOptions showOptions) {
      super(showOptions, new StatusStyler(showOptions));
    }

    public static ChangeVisibilityFilter create() {
      // Uses fresh view options built from preferences, so each instance reads its own settings.
      return new ChangeVisibilityFilter(new ViewOptions(PreferenceStoreFactory.create()));
    }

    @Override
    protected boolean isVisible(@NotNull RevisionState revision) {
      NodeState status = revision.getState();
      if (status == NodeState.UNTRACKED) return settings.isShowUnversionedFiles();
      if (status == NodeState.IGNORED) return settings.isShowIgnoredFiles();
      return true;
    }
  }
