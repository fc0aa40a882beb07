/*
 * Identifies a repository by owner and slug, both lowercased. As a result, ids whose names differ
 * only in case report the same owner, slug, path and full name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryId extends RemoteRepo {
  private final String owner;

  private final String repoSlug;

  public RepositoryId(@NotNull String owner, @NotNull String repoSlug) {
    // The base class receives the path in its original case, while getters here return lowercase.
    // Example: Team/App goes up as Team/App but getPath gives team/app.
    super(RepoPath.fromRelative(owner + "/" + repoSlug), true);
    this.owner = owner.toLowerCase();
    this.repoSlug = repoSlug.toLowerCase();
  }

  @Override
  @NotNull
  public String getRepoSlug() {
    return repoSlug;
  }

  @Override
  public String getOwner() {
    return this.owner;
  }

  @Override
  public String getFullName() {
    return owner + "/" + repoSlug;
  }

  @NotNull
  public String getOwnerName() {
    return owner;
  }

  @Override
  public String getPath() {
    return owner + "/" + repoSlug;
  }
}
