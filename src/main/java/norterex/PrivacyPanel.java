/*
 * Builds a preferences page of check boxes for crash reports and author images, then copies their
 * state from a Host and back. createControl must run before load or apply, because both read the
 * buttons it makes. The crash-report box exists only when bugReportsShown is set, so its field
 * stays null otherwise and each use checks for that.
 */
package norterex;

import com.miratra.norterex.Host;
import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for what is sent over the internet: crash reports and avatar look-ups.
 */
final class PrivacyPanel implements ConfigurationPage {
    private final boolean bugReportsShown;
    @NotNull
    private final FileInfoProvider avatars;
    private final boolean readOnly;
    @NotNull
    private final Application application;
    private Button bugReports;
    private Button gravatar;

    PrivacyPanel(boolean bugReportsShown, @NotNull FileInfoProvider avatars, boolean readOnly, @NotNull Application application) {
        this.bugReportsShown = bugReportsShown;
        this.avatars = avatars;
        this.readOnly = readOnly;
        this.application = application;
    }

    @Override
    public String getTitle() {
        return "Privacy";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        if (bugReportsShown) {
            bugReports = new Button(composite, SWT.CHECK);
            bugReports.setText("Send crash reports");
            bugReports.setEnabled(!readOnly);
        }
        gravatar = new Button(composite, SWT.CHECK);
        gravatar.setText("Show author images from gravatar.com");
        gravatar.setEnabled(!readOnly);
        return composite;
    }

    void load(@NotNull Host host) {
        if (bugReports != null) {
            bugReports.setSelection(host.isBugReportingEnabled());
        }
        gravatar.setSelection(host.isGravatarEnabled());
    }

    void apply(@NotNull Host host) {
        // A read-only page writes nothing back, matching its disabled boxes, while load still
        // fills them so the current values are shown.
        if (readOnly) {
            return;
        }
        if (bugReports != null) {
            host.setBugReportingEnabled(bugReports.getSelection());
        }
        host.setGravatarEnabled(gravatar.getSelection());
        // The avatar provider is switched along with the host's setting, so both follow the same
        // box.
        avatars.setEnabled(gravatar.getSelection());
    }
}
