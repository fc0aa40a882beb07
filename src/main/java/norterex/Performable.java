/*
 * An operation run during a refresh that walks changed subtrees through the visitor it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Performable {
  void perform(@NotNull ChangedSubtreeWalker visitor);
}
