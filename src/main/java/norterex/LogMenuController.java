package norterex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Shows or hides the toolbar of a log window.
 */
final class LogMenuController extends MenuController {

    private final LogView3 owner;

    LogMenuController(LogView3 owner) {
        super();
        this.owner = owner;
        setTitle("Toolbar");
        setCheckable(true);
    }

    @Override
    public void update() {
        Control toolbar = getToolbar();
        setSelected(toolbar != null && toolbar.getVisible());
    }

    @Override
    protected void run() {
        Control toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        boolean visible = !toolbar.getVisible();
        toolbar.setVisible(visible);
        Object data = toolbar.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !visible;
        }
        toolbar.getParent().layout(true, true);
        update();
    }

    private Control getToolbar() {
        return owner.dialog != null ? owner.dialog.getControl() : null;
    }
}
