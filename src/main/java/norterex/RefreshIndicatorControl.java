package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Progress indicator that draws its frames as the icon of its ComparePreviewRefreshAction.
 */
class RefreshIndicatorControl extends IndicatorBase {

    final ComparePreviewRefreshAction action;

    RefreshIndicatorControl(ComparePreviewRefreshAction action, Control owner) {
        super(owner);
        this.action = action;
    }

    @Override
    protected void setImage(@Nullable Image image) {
        action.setIcon(image);
    }

}
