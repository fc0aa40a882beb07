package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the notices line of a project view: it shows the latest notice shown to the view's place.
 */
public final class PanelFactory {

    private PanelFactory() {
    }

    @NotNull
    public static Control createPanel(@NotNull NoticePlace place, @NotNull AppContext.Notices notices, @NotNull Composite parent) {
        return RefLabel.create(place, notices, parent);
    }
}
