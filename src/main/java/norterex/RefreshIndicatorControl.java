package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Progress indicator that draws its frames as the icon of its RefreshAction2.
 */
class RefreshIndicatorControl extends IndicatorBase {

    final RefreshAction2 action;

    RefreshIndicatorControl(RefreshAction2 action, Control owner) {
        super(owner);
        this.action = action;
    }

    @Override
    protected void setImage(@Nullable Image image) {
        action.setIcon(image);
    }

}
