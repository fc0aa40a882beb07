/*
 * Boolean setting under key ui.showPushToGerritInMenu, false by default, declared through the
 * QPropDescB annotation.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class PushToGerritMenuSetting extends @QPropDescB(key = "ui.showPushToGerritInMenu", def = false, desc = "Specifies whether the 'Push to Gerrit' operation should be available from the main menu.") BooleanProperty {
}
