package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Timer that animates the busy image of the status panel.
 */
final class StatusRefreshAction extends OuterRefreshAction {
    StatusRefreshAction(RevisionListPanel panel, int interval, boolean repeats, Widget widget) {
        super(panel, interval, repeats, widget);
    }
}
