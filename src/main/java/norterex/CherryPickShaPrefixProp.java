/*
 * Declares a string setting under "cherryPick.shaPrefix", also read under an alternate key, marked
 * as not needing a restart; its description covers replacing the `cherry-pick -x` note with a
 * custom prefix.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class CherryPickShaPrefixProp extends @QPropDescS(key = "cherryPick.shaPrefix", needsRestart = false, alternates = "cherry-pick.sha-prefix", desc = "By default, NorteRex will invoke `git cherry-pick -x` to tell Git to automatically" +
      " append a `cherry picked from commit ...` message to the created commits. You can use this system property to specify an" +
      " alternate prefix (using a custom prefix was the default behavior of older NorteRex versions).") StringProperty {
}
