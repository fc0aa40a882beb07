/*
 * A repository entry in the tree, bound to a directory path and a git flag, with favorite and
 * expanded state persisted in its SettingsNode. load rebuilds an entry from settings and yields
 * null when they are incomplete, while create first writes a new settings node. Separate counters
 * for main and log views record how many views use the repository. adjustCount changes them and
 * reports whether the active state flipped.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

public final class StoredRepository extends RepositoryNode {
  private final Path path;
  private final boolean git;

  private boolean favorite;
  private int mainCount;
  private int logCount;
  private boolean expanded;

  public static long getHeadModifiedTime(@NotNull Path repoDir) {
    // Reads the last-modified time of .git/HEAD below the given directory through IoUtils.
    return IoUtils.getLastModified(repoDir.resolve(".git/HEAD"));
  }

  @Nullable
  public static StoredRepository load(SettingsNode settings) {
    final String name = settings.getString("name", null);
    final Path path = PartWriter.readPath("path", settings);
    // Settings lacking a name or a readable path yield null rather than a half-built repository.
    if (name == null || path == null) {
      return null;
    }
    return new StoredRepository(name, path, settings.getBoolean("git", false), settings);
  }

  public static StoredRepository create(@NotNull String name, @NotNull Path path, boolean git, ConfigNode parent) {
    final SettingsNode settings = parent.addNode();
    settings.putString("name", name);
    settings.putBoolean("git", git);
    PartWriter.writePath("path", path, settings);
    return new StoredRepository(name, path, git, settings);
  }

  private StoredRepository(@NotNull String name, @NotNull Path path, boolean git, @NotNull SettingsNode settings) {
    super(name, settings);
    this.git = git;
    // A relative path is resolved against the process working directory once, at construction.
    this.path = PathUtils.isAbsolute(path) ? path : path.toAbsolutePath();
    this.favorite = settings.getBoolean("favorite", false);
    // Expanded defaults to true here, whereas RepositoryGroup defaults to false.
    this.expanded = settings.getBoolean("expanded", true);
  }

  @Override
  public String toString() {
    return getName() + " " + path + " git=" + git;
  }

  @NotNull
  SettingsNode getSettings() {
    return settings;
  }

  @NotNull
  public Path getPath() {
    return path.toAbsolutePath();
  }

  @Nullable
  Path getRawPath() {
    return path;
  }

  public boolean isGit() {
    // While hgSupport is false, every repository reports git, even one stored with git=false.
    return git || !ToolVersion.hgSupport;
  }

  /**
   * A Mercurial repository is not shown while Mercurial support is switched off.
   */
  public boolean isHidden() {
    return !git && !ToolVersion.hgSupport;
  }

  public boolean isFavorite() {
    return favorite;
  }

  void setFavorite(boolean favorite) {
    this.favorite = favorite;
    if (settings != null) {
      PreferenceUtils.putBoolean("favorite", favorite, false, settings);
    }
  }

  boolean adjustCount(@NotNull RepositoryViewKind kind, boolean inc) {
    // Example: with both counts at 0, adjustCount(main, true) sets mainCount to 1, and isActive
    // goes from false to true, so it returns true. A second such call returns false.
    final boolean wasActive = isActive();
    if (kind == RepositoryViewKind.log) {
      if (inc) {
        ++logCount;
      } else {
        // A decrement below zero trips the assertion, so each decrement must follow an increment
        // of the same kind.
        Assertions.check(logCount > 0);
        --logCount;
      }
    } else {
      if (inc) {
        ++mainCount;
      } else {
        Assertions.check(mainCount > 0);
        --mainCount;
      }
    }
    return isActive() != wasActive;
  }

  public boolean isActive() {
    return mainCount + logCount > 0;
  }

  public boolean isUsedOnce() {
    // True when exactly one view, of either kind, uses the repository.
    return mainCount + logCount == 1;
  }

  public boolean isActiveIn(RepositoryViewKind kind) {
    // Every kind other than log counts as main.
    return kind == RepositoryViewKind.log ? logCount > 0 : mainCount > 0;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
    if (settings != null) {
      PreferenceUtils.putBoolean("expanded", expanded, true, settings);
    }
  }
}
