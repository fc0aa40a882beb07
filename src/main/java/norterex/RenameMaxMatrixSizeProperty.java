package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Integer property core.jgit.rename.maxMatrixSize, default 100000000.
 */
class RenameMaxMatrixSizeProperty
extends @QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100000000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") IntProperty {
    RenameMaxMatrixSizeProperty() {
    }
}
