/*
 * Gives a column the project name of each GitLab entry; getText casts its value and defers to
 * readName.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabNameColumn extends LabelProvider
{
  final GitLabService owner;

  GitLabNameColumn(GitLabService owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  public String readName(@NotNull GitLabEntry entry)
  {
    return entry.getEntry().getProject().getName();
  }

  @Override
  public String getText(@NotNull Object value)
  {
    // A value that is not a GitLabEntry throws ClassCastException here.
    return readName(((GitLabEntry) value));
  }
}
