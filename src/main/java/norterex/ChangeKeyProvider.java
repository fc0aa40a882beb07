/*
 * Computes a group key for each blame row: the committer's name, or null when it matches the
 * parent row's committer name.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeKeyProvider extends KeyProviderBase<BlameRow> {
  final BlamePositionTable view;

  ChangeKeyProvider(BlamePositionTable view) {
    this.view = view;
  }

  protected String groupKey(@NotNull BlameRow node, @Nullable BlameRow parent) {
    PersonInfo committer = node.getPerson();
    PersonInfo committerParent = parent != null ? parent.getPerson() : null;
    String name = PersonInfo.nameOf(committer);
    // A missing parent, or a parent without a person, always counts as different, so the name is
    // kept.
    boolean differsFromParent = committerParent == null
        || !Objects.equals(name, PersonInfo.nameOf(committerParent));
    if (!differsFromParent) {
      name = null;
    }
    return name;
  }
}
