/*
 * Text column for FoundRepository rows. getText returns the row's displayName, which
 * FoundRepository builds once from its path with FileNameStrings.toDisplayString.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single text column showing each found repository's display name.
 */
class FoundRepositoryPathColumn extends TextValueColumn<FoundRepository>
{
  final RepositorySearchDialog dialog;

  FoundRepositoryPathColumn(RepositorySearchDialog dialog, String title)
  {
    super(title);
    this.dialog = dialog;
  }

  @Override
  @Nullable
  protected String getText(@NotNull FoundRepository row)
  {
    return row.displayName;
  }
}
