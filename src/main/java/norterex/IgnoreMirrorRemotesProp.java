package norterex;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether remote branches of 'mirror' remotes are left out of the pushable state.
 */
class IgnoreMirrorRemotesProp extends @QPropDescB(key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false,
        desc = "By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable' state (and related states).") BoolProp {
}
