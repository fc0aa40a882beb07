/*
 * Boolean preference, on by default and applied without a restart, that decides whether the HEAD
 * commit is drawn in bold.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class HeadCommitBoldProperty extends @QPropDescB(
   key = "log.graph.showHeadCommitBold",
   def = true,
   needsRestart = false,
   desc = "Defines whether in Log or Journal the HEAD commit is shown in bold."
) BooleanProperty {
}
