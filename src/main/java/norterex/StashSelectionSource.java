/*
 * Selection model for the save-stashes dialog that reads its stash set straight from the owning
 * dialog's stashes field on every call.
 */
package norterex;

import java.util.Set;

class StashSelectionSource extends StashSelectionBase
{
  final SaveStashesDialog owner;

  StashSelectionSource(SaveStashesDialog owner, boolean hasUntracked)
  {
    super(hasUntracked);
    this.owner = owner;
  }

  @Override
  protected Set getStashes()
  {
    return owner.stashes;
  }
}
