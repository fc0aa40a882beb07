/*
 * String-valued setting for the default auxiliary ref; AbstractRefResolver creates it with itself
 * as owner and reads it through the inherited getValue.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class AuxiliaryRefProperty
extends @QPropDescS(key = "journal.defaultAuxiliaryRef", needsRestart = false, desc = "Use this property to set a default auxiliary ref for new branches in the Journal (for which no auxiliary ref has been configured yet). Use the full ref name, like `refs\\/heads\\/auxiliary`.") StringProperty {
    final AbstractRefResolver owner;

    AuxiliaryRefProperty(AbstractRefResolver owner) {
        super();
        this.owner = owner;
    }
}
