package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether modified submodules are updated with {@code git submodule update}; off by default.
 */
@QPropDescB(key = "submoduleUpdate.useGit", def = false, desc = "By default, NorteRex is rather conservative when updating submodules: for instance modified submodules won't be touched, even if the registered commit in the parent repository has changed. Sometimes it may be convenient to still 'update' these submodules, e.g. by merging local commits with the changed, registered commit. This is what `git submodule update` will do, if key `submodule.$name.update` is properly configured in `.git\\/config` of the parent repository. To invoke `git submodule update` for modified submodules, set this value to `true`.")
class UseGitProperty extends BooleanProperty {
}
