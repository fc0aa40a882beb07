package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The per-repository stores and models as the Mercurial window sees them: the common ones, with
 * the Mercurial preferences and the window's view settings.
 */
public interface HgRepositoryContext extends RepositoryContext {

    @Override
    @NotNull
    HgPreferences getPreferences();

    /** The filter and view toggles of the Mercurial window. */
    @NotNull
    HgViewSettings getViewSettings();
}
