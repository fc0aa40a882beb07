package norterex;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens web addresses in the system's browser.
 */
public final class Hyperlinks {

    public static final Hyperlinks DEFAULT = new Hyperlinks();

    private Hyperlinks() {
    }

    /**
     * When no browser could be started, the address is shown to the user (over the given shell)
     * so it can be opened by hand.
     */
    public void open(@NotNull String url, @Nullable Shell shell) {
        if (Program.launch(url)) {
            return;
        }
        LogFactory.get("norterex.browser").warn("could not open " + url, null);
        if (shell != null && !shell.isDisposed()) {
            org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(shell, org.eclipse.swt.SWT.ICON_WARNING | org.eclipse.swt.SWT.OK);
            box.setText("Open Web Page");
            box.setMessage("No web browser could be started. Please open\n" + url);
            box.open();
        }
    }
}
