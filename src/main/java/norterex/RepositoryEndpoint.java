/*
 * Pairs a repository with the URL used to reach it and an optional parent repository, as a
 * RepositorySelection. Both toString and the display name are taken from the repository id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryEndpoint implements RepositorySelection {
  private final RepositoryId repository;
  private final RemoteUri url;
  private final RepositoryId parent;

  public RepositoryEndpoint(@NotNull RepositoryId repository,
                            @NotNull RemoteUri url,
                            @Nullable RepositoryId parent) {
    this.repository = repository;
    this.url = url;
    this.parent = parent;
  }

  @Override
  public String toString() {
    return repository.toString();
  }

  @Override
  @NotNull
  public RemoteUri getUrl() {
    return url;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // The full name comes from the repository id, so it is lowercased as owner/slug.
    return repository.getFullName();
  }

  @NotNull
  public RepositoryId getRepository() {
    return repository;
  }

  @Nullable
  public RepositoryId getParent() {
    // Null when the endpoint was built without a parent.
    return parent;
  }
}
