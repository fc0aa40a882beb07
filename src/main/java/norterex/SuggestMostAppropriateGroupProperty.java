package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Option read by key; when true, a new repository goes to the one group that already holds
 * repositories from the same directory.
 */
class SuggestMostAppropriateGroupProperty extends @QPropDescB(key = "repository.suggestMostAppropriateGroup", def = true, needsRestart = false, desc = "If this option is `true`, when creating a new or adding a yet unknown repository, NorteRex will try to put this repository to this unambiguous repository group that contains other repositories from this directory. If this is not possible, because there was not unambiguous group for this directory, or if this option has been set to `false`, NorteRex tries to put it into the currently selected group or the group of the currently selected repository.") BooleanProperty {
}
