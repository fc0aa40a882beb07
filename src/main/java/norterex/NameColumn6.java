package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column showing the name of the project behind a GitLabEntry.
 */
class NameColumn6 extends LabelProvider
{
  final GitLabService owner;

  NameColumn6(GitLabService owner, String label)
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
    // The value must be a GitLabEntry; the cast throws otherwise.
    return readName(((GitLabEntry) value));
  }
}
