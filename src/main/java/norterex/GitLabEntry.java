package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selectable row that wraps a remote entry together with its nesting level. URL and display name
 * come straight from the wrapped entry.
 */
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
    final RemoteUri url = this.entry.getUrl();
    return url;
  }

  @Override
  @NotNull
  public String getDisplayName()
  {
    final String t = this.entry.getProject().getFullName();
    return t;
  }

  public ProjectInfo getEntry()
  {
    return this.entry;
  }
}
