package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled node of a log graph, which knows the log record it stands for. The footer of a log
 * window is such a label too: it shows the notices of the window's place.
 */
public interface RefLabel {

    /** The record of the commit the node stands for, null while it is not loaded. */
    @Nullable
    LogEntry getRecord();

    /** A footer line that shows the latest notice shown to the place; hidden while there is none. */
    @NotNull
    static Control create(@NotNull Callback2 place, @NotNull AppContext.Notices notices, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.exclude = true;
        label.setLayoutData(data);
        label.setVisible(false);
        notices.attach(place, notice -> UiThread.invokeLater(() -> {
            label.setText(notice.getLabel());
            label.setToolTipText(notice.toString());
            data.exclude = false;
            label.setVisible(true);
            label.getParent().layout(true);
        }, label));
        return label;
    }
}
