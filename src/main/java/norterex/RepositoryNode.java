/*
 * Base for tree nodes that keep a name both in memory and in a SettingsNode; setName updates both,
 * while the constructor writes nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RepositoryNode {
  protected final SettingsNode settings;
  private String name;

  protected RepositoryNode(@NotNull String name, @NotNull SettingsNode settings) {
    this.name = name;
    this.settings = settings;
  }

  public String getName() {
    return name;
  }

  public void setName(@NotNull String name) {
    this.name = name;
    settings.putString("name", name);
  }
}
