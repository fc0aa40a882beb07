/*
 * Holds one repository together with its ref nodes and its shelf items. RefGraphBuilder groups
 * both lists, and RefGraph reads the source and shelves.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RefSnapshot {
  private final RootedRepository source;
  private final List refs;
  private final List shelves;

  public RefSnapshot(@NotNull RootedRepository source, List refs, List shelves) {
    this.source = source;
    this.refs = refs;
    this.shelves = shelves;
  }

  public RootedRepository getSource() {
    return this.source;
  }

  public List getRefs() {
    return this.refs;
  }

  public List getShelves() {
    return this.shelves;
  }
}
