/*
 * Lane value holding a name shown by toString, a color index, a drawing priority and a primary
 * flag that mergeLane reads.
 */
package norterex;

class LaneInfo {
  private final String name;
  final boolean isPrimary;
  final int index;
  final int priority;

  protected LaneInfo(String laneName, boolean isPrimary, int index, int priority) {
    name = laneName;
    this.isPrimary = isPrimary;
    this.index = index;
    this.priority = priority;
  }

  @Override
  public String toString() {
    return name;
  }
}
