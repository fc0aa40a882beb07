/*
 * Declares the boolean setting log.commitMessage.mediumOnlyTitle, default false, so medium
 * messages keep every non-blank line unless it is switched on.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
    key = "log.commitMessage.mediumOnlyTitle", def = false,
    desc = "When reducing a commit message to a medium length, stop at an empty line after non-empty lines."
)
class MediumOnlyTitleProperty extends BooleanProperty{
}
