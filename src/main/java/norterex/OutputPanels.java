package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The line below a window's views where the output of its running command shows.
 */
final class OutputPanels {

    private OutputPanels() {
    }

    /**
     * @param command the command registered in the session whose output is shown
     */
    @NotNull
    static Control create(@NotNull NoticePlace command, @NotNull Object session, @NotNull Composite parent) {
        StyledText text = new StyledText(parent, SWT.SINGLE | SWT.READ_ONLY);
        text.setData("norterex.command", command);
        text.setData("norterex.session", session);
        text.setBackground(parent.getBackground());
        return text;
    }
}
