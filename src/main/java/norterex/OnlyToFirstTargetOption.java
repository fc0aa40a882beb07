/*
 * Declares a boolean setting, off by default and applied without a restart, that makes push target
 * expansion stop after the first push refspec that yields a target.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class OnlyToFirstTargetOption extends @QPropDescB(key = "core.push.onlyToFirstMatchingTarget", def = false, needsRestart = false, desc = "By default, NorteRex will push to all branches which have been declared by (multiple) `remote.<name>.push` declarations (like command line Git does). To make NorteRex stop after pushing to the first branch, set this option to `true`.", alternates = {"push.onlyToFirstMatchingTarget"}) BooleanProperty {
}
