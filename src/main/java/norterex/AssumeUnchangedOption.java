package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * By default, NorteRex will check whether `assume-unchanged` files are really unchanged.
 * To disable this check, set the option to `false`.
 */
class AssumeUnchangedOption extends @QPropDescB(key = "refresh.checkAssumeUnchangedFiles", def = true, desc = "By default, NorteRex will check whether 'assume-unchanged' files are really unchanged or not. To disable this check, set the option to `false`.") BooleanProperty {
}
