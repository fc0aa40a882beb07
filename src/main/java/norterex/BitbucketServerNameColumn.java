/*
 * Labels a table column with the name of the repository behind a Stash repository entry, read
 * through the entry's info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BitbucketServerNameColumn extends LabelProvider {

  BitbucketServerNameColumn(final BitbucketServerHostingProvider provider, final String name) {
    super(name);
    this.provider = provider;
  }

  public String getName(@NotNull final StashRepositoryEntry object) {
    return object.getInfo()
      .getRepository()
      .getName();
  }

  @Override
  public String getText(@NotNull final Object object) {
    // The cast throws ClassCastException for any row object that is not a StashRepositoryEntry.
    return getName((StashRepositoryEntry) object);
  }

  final BitbucketServerHostingProvider provider;
}
