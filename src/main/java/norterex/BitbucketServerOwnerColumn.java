/*
 * Labels a table column with the owner of the repository behind a Stash repository entry, read
 * through the entry's info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BitbucketServerOwnerColumn extends LabelProvider {

  BitbucketServerOwnerColumn(final BitbucketServerHostingProvider provider, final String owner) {
    super(owner);
    this.provider = provider;
  }

  public String getOwner(@NotNull final StashRepositoryEntry object) {
    return object.getInfo()
      .getRepository()
      .getOwner();
  }

  @Override
  public String getText(@NotNull final Object object) {
    // The cast throws ClassCastException for any row object that is not a StashRepositoryEntry.
    return getOwner((StashRepositoryEntry) object);
  }

  final BitbucketServerHostingProvider provider;
}
