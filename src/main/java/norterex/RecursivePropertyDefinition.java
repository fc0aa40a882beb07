package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether new submodules are initialized recursively; on by default.
 */
@QPropDescB(key = "submoduleUpdate.initializeRecursively", def = true, needsRestart = false, desc = "By default, NorteRex will recursively initialize new submodules if *And initialize new submodules* option has been set. Set this system property to `false` to initialize only first-level submodules.")
class RecursivePropertyDefinition extends BooleanProperty {
}
