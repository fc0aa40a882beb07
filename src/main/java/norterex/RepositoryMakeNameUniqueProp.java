/*
 * Declares the boolean property repository.makeNameUnique, default false, through the annotation
 * on its BooleanProperty supertype. Its description says that when it is true, new repository
 * names get number suffixes so they do not collide with existing ones.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class RepositoryMakeNameUniqueProp extends @QPropDescB(key = "repository.makeNameUnique", def = false, desc = "When creating a new or adding a yet unknown repository to NorteRex, e.g. by dropping a directory onto the *Repositories* view, NorteRex will use the directory name as name for the repository. This could lead to equally named repositories. When setting this option to `true`, NorteRex will append number suffixes to ensure that the new repository names don't collide with already existing ones.", needsRestart = false) BooleanProperty {
}
