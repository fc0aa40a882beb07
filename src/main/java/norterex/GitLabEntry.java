package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selectable row that wraps a remote entry together with its nesting level. URL and display name
 * come straight from the wrapped entry.
 */
class GitLabEntry implements RepositorySelection
{
  @NotNull
  private final GitLabRemoteEntry entry;
  private final int level;

  GitLabEntry(@NotNull GitLabRemoteEntry entry, int level)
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
    final String t = this.entry.getDisplayName();
    return t;
  }

  public GitLabRemoteEntry getEntry()
  {
    return this.entry;
  }
}
