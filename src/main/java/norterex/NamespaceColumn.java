/*
 * Table column showing a GitLabEntry's namespace, its project's owner; getText casts each row
 * value, so any other type throws ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NamespaceColumn extends LabelProvider
{
  final GitLabService owner;

  NamespaceColumn(GitLabService owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  public String readNamespace(@NotNull GitLabEntry entry)
  {
    return entry.getEntry().getProject().getOwner();
  }

  @Override
  public String getText(@NotNull Object value)
  {
    return readNamespace((GitLabEntry) value);
  }
}
