/*
 * Boolean preference "changesView.autoHide", default false and needing no restart, which
 * AbstractChangesView reads before moving its view front or back.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AutoHidePreference
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "changesView.autoHide",
    def = false,
    needsRestart = false,
    desc = "If the Changes view is at the same tab group as another view, and this option is set to `true`, the Changes view tries to bring itself into the background if no file is selected, and to front, if one is selected."
  ) BooleanProperty
{

}
