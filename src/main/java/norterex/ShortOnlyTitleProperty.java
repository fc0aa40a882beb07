/*
 * Declares the boolean setting log.commitMessage.shortOnlyTitle, default true, which shorten
 * applies and therefore short and single-line messages too.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
    key = "log.commitMessage.shortOnlyTitle", def = true,
    desc = "When reducing a commit message to a short length, stop at an empty line after non-empty lines."
)
class ShortOnlyTitleProperty extends BooleanProperty{
}
