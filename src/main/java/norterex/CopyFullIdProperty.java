/*
 * Declares the boolean setting copyID.copyFull (default false) through its supertype annotation;
 * CommitIdFormat reads it on each copy.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CopyFullIdProperty
extends @QPropDescB(key="copyID.copyFull", def=false, needsRestart=false, desc="Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`.") BooleanProperty {
    CopyFullIdProperty() {
    }
}
