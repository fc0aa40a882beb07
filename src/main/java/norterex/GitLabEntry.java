/*
 * Wraps one ProjectInfo as a RepositorySelection; its URL comes from the entry and its display
 * name from the project's full name, with a level kept alongside.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabEntry implements RepositorySelection
{
  @NotNull
  private final ProjectInfo entry;
  private final int level;

  GitLabEntry(@NotNull ProjectInfo entry, int level)
  {
    this.entry = entry;
    this.level = level;
  }

  @Override
  @NotNull
  public RemoteUri getUrl()
  {
    return this.entry.getUrl();
  }

  @Override
  @NotNull
  public String getDisplayName()
  {
    return this.entry.getProject().getFullName();
  }

  public ProjectInfo getEntry()
  {
    return this.entry;
  }
}
