/*
 * Trie node with exact and wildcard child maps; -1 marks an unset binding, specificity or depth.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class PatternNode {
    final Map children = new HashMap();
    final Map patternChildren = new HashMap();
    int branchIndex = -1;
    int specificity = -1;
    int maxDepth = -1;

    PatternNode() {
    }
}
