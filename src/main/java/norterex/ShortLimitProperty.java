/*
 * Declares the integer setting log.commitMessage.shortLimit, ranged 10 to 100000 with default 100,
 * which toShortMessage uses as its cut length.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
    key = "log.commitMessage.shortLimit",
    min = 10,
    max = 100000,
    def = 100,
    desc = "The maximum length for a short commit message."
)
class ShortLimitProperty extends IntProperty{
}
