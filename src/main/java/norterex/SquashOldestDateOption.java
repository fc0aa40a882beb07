/*
 * Declares the boolean setting, off by default and applied without a restart, that SquashDialog
 * reads to preselect the oldest commit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class SquashOldestDateOption extends com.miratra.q.core.prop.@QPropDescB(
    key = "squash.selectOldestDate",
    def = false,
    needsRestart = false,
    desc = "By default, in the squash dialog the newest date is preselected. Select this option to preselect the oldest date."
) BooleanProperty {
}
