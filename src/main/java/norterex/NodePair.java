/*
 * Ordered pair of graph cells compared by identity, used as a set key for highlighted connections.
 */
package norterex;

public class NodePair {
  private final GraphCell first;
  private final GraphCell second;

  protected NodePair(GraphCell first, GraphCell second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o.getClass() == NodePair.class) {
      NodePair other = (NodePair)o;
      return other.first == this.first && other.second == this.second;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // The XOR hash lets (a, b) and (b, a) collide without being equal.
    return this.first.hashCode() ^ this.second.hashCode();
  }
}
