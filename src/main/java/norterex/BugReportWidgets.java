package norterex;

import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The controls of the crash reporting settings.
 */
public final class BugReportWidgets {
    private BugReportWidgets() {
    }

    /** The check box that agrees to sending crash footprints; the caller sets its text. */
    @NotNull
    public static AgreementEditor createEditor(@NotNull Composite parent) {
        return new AgreementEditor("", parent);
    }

    /** Tells what a crash footprint contains. */
    @NotNull
    public static Control createControl(@NotNull Application application, @NotNull BugReportMode mode, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText("A crash footprint contains the error's stack trace, the application version and the operating system. "
                + "It contains no file names, file contents or repository data.");
        return label;
    }
}
