/*
 * Stores the most recent repository paths and the SVN layout choice as single preference values.
 * It also keeps the list of recently cloned URLs, which is loaded at construction and saved
 * whenever a URL is added. Paths are written as native path strings and converted back to paths on
 * read.
 */
package norterex;

import com.miratra.common.io.PathUtils;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recent paths and URLs; single values go to the store, while the cloned URL list is saved into
 * the config node. As RecentPaths, the target is the last repository path and the source the last
 * cloned repository path.
 */
public final class RecentPathsStore implements RecentPathsSettings, RecentPaths {

  /**
   * Loaded from both the store and the settings node at construction, but saved only to the node.
   */
  private final LastUrlList lastClonedUrls = new LastUrlList();

  private final Preferences store;
  private final SettingsNode prefs;

  public RecentPathsStore(final Preferences store,
                          final SettingsNode prefs) {
    this.store = store;
    this.prefs = prefs;

    lastClonedUrls.load("lastClonedUrls", store, prefs);
  }

  @Override
  @Nullable
  public Path getLastClonedRepositoryPath() {
    return readPath("lastClonedRepositoryPath");
  }

  @Override
  public void setLastClonedRepositoryPath(@NotNull final Path value) {
    writePath("lastClonedRepositoryPath", value);
  }

  @Override
  public @Nullable
  Path getLastRepositoryPath() {
    return readPath("lastRepositoryPath");
  }

  @Override
  public void setLastRepositoryPath(@NotNull final Path value) {
    writePath("lastRepositoryPath", value);
  }

  @Override
  @Nullable
  public Path getTarget() {
    return getLastRepositoryPath();
  }

  @Override
  public void setTarget(@NotNull final Path target) {
    setLastRepositoryPath(target);
  }

  @Override
  @Nullable
  public Path getSource() {
    return getLastClonedRepositoryPath();
  }

  @Override
  public void setSource(@NotNull final Path source) {
    setLastClonedRepositoryPath(source);
  }

  @Override
  public List getLastClonedUrls() {
    return lastClonedUrls.getItems();
  }

  @Override
  public boolean isLastSvnUseStandardLayout() {
    // The standard SVN layout is assumed until a value is stored.
    return store.getBoolean("lastSvnUseStandardLayout", true);
  }

  @Override
  public void setLastSvnUseStandardLayout(final boolean value) {
    store.putBoolean("lastSvnUseStandardLayout", value);
  }

  public void addClonedUrl(@NotNull final String value) {
    // The list is capped at 10 entries and written out immediately, so callers need no separate
    // save step.
    lastClonedUrls.addLimited(value, 10);
    lastClonedUrls.save("lastClonedUrls", prefs);
  }

  @Nullable
  private Path readPath(final String key) {
    // On Windows an unset key falls back to the home setting. Elsewhere it yields null, which
    // becomes a null path.
    final String strValue = store.getString(key, UiPlatform.isWindows() ? Settings.fallbackHome : null);
    return strValue != null ? PathUtils.toPath(strValue) : null;
  }

  private void writePath(final String key,
                         @NotNull final Path value) {
    store.putString(key, PathUtils.toNativePath(value));
  }

}
