/*
 * Declares the integer setting log.commitMessage.mediumLimit, ranged 10 to 100000 with default
 * 4096, which toMediumMessage uses as its cut length.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
    key = "log.commitMessage.mediumLimit",
    min = 10,
    max = 100000,
    def = 4096,
    desc = "The maximum length for a medium-sized commit message"
)
class MediumLimitProperty extends IntProperty{
}
