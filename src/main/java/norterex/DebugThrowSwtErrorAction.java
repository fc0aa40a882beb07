package norterex;

import org.eclipse.swt.SWT;

/**
 * Debug: raises the SWT error "No more handles".
 */
final class DebugThrowSwtErrorAction extends ActionBase {

    private final DialogParent parent;

    DebugThrowSwtErrorAction(DialogParent parent) {
        super("Throw SWT Error (No More Handles)");
        this.parent = parent;
    }

    @Override
    protected void execute() {
        SWT.error(SWT.ERROR_NO_HANDLES);
    }
}
