/*
 * Declares the integer setting core.shortShaLength (4 to 40, default 8); CommitIdFormat reads it
 * once when loaded.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class ShortShaLengthProperty
extends @QPropDescI(key="core.shortShaLength", min=4, max=40, def=8, desc="The length of a short commit ID to be used by NorteRex (mainly for displaying).") IntProperty {
    ShortShaLengthProperty() {
    }
}
