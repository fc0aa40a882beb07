/*
 * Pairs a subtree origin with a provisionary flag; toString prints the node first, then the flag.
 */
package norterex;

class ProvisionaryEntry {
  final boolean provisionary;
  final SubtreeOrigin node;

  public ProvisionaryEntry(SubtreeOrigin node, boolean provisionary) {
    this.node = node;

    this.provisionary = provisionary;
  }

  @Override
  public String toString() {
    return node + ";provisionary=" + provisionary;
  }
}
