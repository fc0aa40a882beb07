package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * The option that shows "Push to Gerrit" in the main menu; off by default.
 */
final class PropDescBuilder extends @QPropDescB(key = "ui.showPushToGerritInMenu", def = false, desc = "Specifies whether the 'Push to Gerrit' operation should be available from the main menu.") BooleanProperty {

    /**
     * The option's value, read from the settings.
     */
    boolean build() {
        return getValue();
    }
}
