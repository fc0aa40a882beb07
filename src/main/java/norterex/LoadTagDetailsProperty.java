/*
 * Declares the boolean setting core.tags.loadDetails, default true, which RefDatabase reads to
 * decide whether to parse annotated tags.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class LoadTagDetailsProperty extends com.miratra.q.core.prop.@QPropDescB(key = "core.tags.loadDetails", def = true, desc = "By default, NorteRex will load and display the tag author and message for annotated tags. For large repositories, this may be expensive. Set this option to `false` to skip loading this information.") BooleanProperty {
}
