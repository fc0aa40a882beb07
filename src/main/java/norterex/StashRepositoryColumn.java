/*
 * Table column listing Bitbucket Server repositories as "project/slug" with the project part
 * dimmed. Rows sort by scope, then project key, then slug, each result turned by the ascending
 * flag; the Object overrides cast and forward to the typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashRepositoryColumn extends TableColumn {

  StashRepositoryColumn(final BitbucketServerHostingProvider provider, final String repository) {
    super(repository);
    this.provider = provider;
  }

  protected void appendCell(@NotNull final StashRepositoryEntry object, @NotNull final Renderer renderer) {
    final StashRepository repo = object.getInfo()
      .getRepository();

    // E.g. project PROJ and slug app render as a dimmed "PROJ/" followed by plain "app".
    renderer.appendStyled(repo.getOwner() + '/', new Style("table.auxiliary.foregroundDark"));
    renderer.append(repo.getName());
  }

  public int compare(@NotNull final StashRepositoryEntry left, @NotNull final StashRepositoryEntry
      right,
                     final boolean ascending) {
    int result = Comparators.compare(
      left.getScope(), right.getScope());

    // A scope difference decides alone, keeping rows of one scope together.
    if (result != 0) {
      return Comparators.applyOrder(result, ascending);
    }

    final StashRepository leftRepo =
      left.getInfo()
        .getRepository();

    final StashRepository rightRepo =
      right.getInfo()
        .getRepository();

    result = Comparators.compare((Comparable) leftRepo.getOwner(), (Comparable) rightRepo.getOwner());

    if (result != 0) {
      return Comparators.applyOrder(result, ascending);
    }

    result = Comparators.compare((Comparable) leftRepo.getName(), (Comparable)
        rightRepo.getName());

    return Comparators.applyOrder(result, ascending);
  }

  @Override
  protected void fillCell(@NotNull final Object object, @NotNull final Renderer renderer) {
    // The table hands rows as Object; a row that isn't a StashRepositoryEntry throws
    // ClassCastException.
    appendCell((StashRepositoryEntry) object, renderer);
  }

  @Override
  public int compare(@NotNull final Object left, @NotNull final Object right, final boolean ascending) {
    return compare((StashRepositoryEntry) left, (StashRepositoryEntry) right, ascending);
  }

  final BitbucketServerHostingProvider provider;
}
