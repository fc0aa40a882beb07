/*
 * Declares the boolean setting copyID.useUppercase (default false) through its supertype
 * annotation; CommitIdFormat reads it on each format call.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CopyUppercaseProperty
extends @QPropDescB(key="copyID.useUppercase", def=false, needsRestart=false, desc="Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`.") BooleanProperty {
    CopyUppercaseProperty() {
    }
}
