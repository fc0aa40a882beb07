/*
 * Groups SubtreeOrigin nodes by prefix, at most one per prefix, keeping the first node added for
 * each prefix. The static merge functions return an existing operand when nothing would change and
 * a new map otherwise, counting each new map in madd[0]. Their Object result is therefore either a
 * node or a NodeMap.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeMap {
  private final Map<RepoPath,SubtreeOrigin> nodes = new HashMap<>();

  private NodeMap() {
  }

  public static NodeMap fromNode(@NotNull final SubtreeOrigin node) {
    final NodeMap map = new NodeMap();
    putNode(node, map.nodes);
    return map;
  }

  /**
   * Nodes with equal prefixes, two null prefixes included through Objects.equals, merge to n1
   * itself; different prefixes give a two-entry map.
   */
  public static Object mergeNodes(@NotNull final SubtreeOrigin n1, @NotNull final SubtreeOrigin n2, @NotNull final long[] madd) {
    if (java.util.Objects.equals(n1.getPrefix(), n2.getPrefix())) {
      return n1;
    } else {
      final NodeMap map = new NodeMap();
      madd[0]++;
      putNode(n1, map.nodes);
      putNode(n2, map.nodes);
      return map;
    }
  }

  /**
   * Maps with equal key sets return m1 even if their nodes differ. Otherwise m1 is copied first,
   * so on a shared prefix its node wins: m1 {a: X} and m2 {a: Y, b: Z} give {a: X, b: Z} and add 1
   * to madd[0].
   */
  public static Object mergeMaps(@NotNull final NodeMap m1, @NotNull final NodeMap m2, @NotNull final long[] madd) {
    if (m1.keys().equals(m2.keys())) {
      return m1;
    } else {
      final NodeMap map = new NodeMap();
      madd[0]++;
      for (final RepoPath p : m1.nodes.keySet()) {
        putNode(m1.nodes.get(p), map.nodes);
      }
      for (final RepoPath p : m2.nodes.keySet()) {
        putNode(m2.nodes.get(p), map.nodes);
      }
      return map;
    }
  }

  @NotNull
  public Set keys() {
    final Set set = Collections.unmodifiableSet(nodes.keySet());
    if (set == null)
      throwNullParam(7);
    return set;
  }

  @Nullable
  public SubtreeOrigin nodeFor(@Nullable RepoPath path) {
    return nodes.get(path);
  }

  private static void putNode(@NotNull final SubtreeOrigin node, final Map<RepoPath, SubtreeOrigin> map) {
    if (node == null)
      throwNullParam(8);
    // compute keeps an existing value, so a later node never replaces an earlier one for the same
    // prefix.
    map.compute(node.getPrefix(), (k,v) -> v != null ? v : node);
  }

  
  /**
   * Index 7 yields an IllegalStateException whose message takes no format argument. Any other
   * index yields an IllegalArgumentException naming an argument, "0" for index 8.
   */
  private static void throwNullParam(int i) {
    String str;
    switch (i) {
      case 7:
        str = "@NotNull method must not return null";
        break;
      
      default:
        str = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    byte byte0;
    switch (i) {
      case 7:
        byte0 = 0;
        break;
      default:
        byte0 = 1;
        break;
    }
    Object aobj[] = new Object[byte0];
    switch (i) {
      case 2:
      case 5:
        aobj[0] = "1";
        break;

      case 3:
      case 6:
        aobj[0] = "2";
        break;

      case 7:
        break;

      default:
        aobj[0] = "0";
        break;
    }
    String str1 = String.format(str, aobj);
    RuntimeException runtimeexception;
    switch (i) {
      case 7:
        runtimeexception = new IllegalStateException(str1);
        break;
      
      default:
        runtimeexception = new IllegalArgumentException(str1);
        break;
    }
    throw runtimeexception;
  }
}
