package norterex;

import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The controls of the usage statistics settings.
 */
public final class UsageStatsControls {
    private UsageStatsControls() {
    }

    /** The check box that agrees to sending usage statistics. */
    @NotNull
    public static AgreementEditor createCheckBox(@NotNull Composite parent) {
        return new AgreementEditor("Send usage statistics", parent);
    }

    /** Tells what the usage statistics contain. */
    @NotNull
    public static Control createInfoControl(@NotNull Application application, @NotNull UsageStatsScope scope, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText("Usage statistics tell how often features are used. "
                + "They contain no file names, file contents or repository data.");
        return label;
    }
}
