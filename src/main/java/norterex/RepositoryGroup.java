/*
 * A named group node in the repository tree whose name, expanded flag and children list are kept
 * in a SettingsNode. load rebuilds a group from existing settings, while create first adds a fresh
 * settings node under the given parent. The parent link is held only in memory and is never
 * written to the settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryGroup extends RepositoryNode {
  private final ConfigNode children;
  private boolean expanded;
  @Nullable
  private RepositoryGroup parent;

  @Nullable
  static RepositoryGroup load(@Nullable RepositoryGroup parent, SettingsNode settings) {
    final String name = settings.getString("name", null);
    // A node without both a name and a children list is not treated as a group, so null is
    // returned.
    if (name == null || settings.getChildList("children") == null) {
      return null;
    }
    return new RepositoryGroup(name, parent, settings);
  }

  @NotNull
  static RepositoryGroup create(@NotNull String name, @Nullable RepositoryGroup parent, @NotNull ConfigNode parentNode) {
    final SettingsNode settings = parentNode.addNode();
    settings.putString("name", name);
    return new RepositoryGroup(name, parent, settings);
  }

  RepositoryGroup(@NotNull String name, @Nullable RepositoryGroup parent, @NotNull SettingsNode settings) {
    super(name, settings);
    this.parent = parent;
    this.expanded = settings.getBoolean("expanded", false);
    // getOrCreate lets groups made by create, which write only the name, gain an empty children
    // list.
    this.children = settings.getOrCreateChildList("children");
  }

  @Override
  public String toString() {
    return getName();
  }

  @NotNull
  SettingsNode getSettings() {
    return settings;
  }

  @NotNull
  ConfigNode getChildren() {
    return children;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
    settings.putBoolean("expanded", expanded);
  }

  @Nullable
  RepositoryGroup getParent() {
    return parent;
  }

  /**
   * Only the field changes; unlike setExpanded, nothing is written to the settings.
   */
  void setParent(@Nullable RepositoryGroup parent) {
    this.parent = parent;
  }
}
