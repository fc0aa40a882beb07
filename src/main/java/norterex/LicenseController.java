package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.miratra.common.io.ByteSlice;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user pick a license file, checks it with the license manager and passes the bytes of
 * an accepted license on. Only a license whose check result is valid is accepted; the bytes are
 * handed to {@link #onLicenseBytes} through the license writer.
 */
abstract class LicenseController {

    /**
     * Makes the panel that shows the details of a license.
     */
    final LicenseProvider pageFactory;
    private final LicenseManager licenseManager;
    private final LicenseValidator validator;
    private final DialogParent dialogParent;
    private final LicenseWriterBase writer;
    @Nullable
    private byte[] licenseBytes;
    private boolean stopped;
    private Text pathField;
    private Composite detailsArea;

    protected LicenseController(@Nullable byte[] licenseBytes, @NotNull LicenseUpdater updater, @NotNull LicenseManager licenseManager,
                                @NotNull SettingsHolder settings, @NotNull LicenseValidator validator, @NotNull LicenseProvider provider,
                                @NotNull DialogParent dialogParent, boolean canUpdate) {
        this.licenseBytes = licenseBytes;
        this.licenseManager = licenseManager;
        this.validator = validator;
        this.pageFactory = provider;
        this.dialogParent = dialogParent;
        this.writer = new AsyncLicenseWriter(this);
    }

    /**
     * Takes over the accepted license bytes.
     */
    protected abstract void onLicenseBytes(byte[] bytes, boolean confirmed);

    protected abstract boolean isPageDisposed();

    /**
     * Called after the bytes were taken over; once finished the controller takes no further files.
     */
    protected void onFinished(boolean success) {
        stop();
    }

    /**
     * The help page of registering a license.
     */
    @NotNull
    public String getPage() {
        return LicenseMessages.getSetupMode(false, true);
    }

    @NotNull
    public Control createControl(@Nullable Path licensePath, @NotNull Composite contentArea, boolean readOnly, @NotNull TabOrderGroup buttons, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(3, false));
        Label label = new Label(panel, SWT.NONE);
        label.setText(LicenseMessages.getLicenseFileTitle() + ":");
        pathField = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        pathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        pathField.setText(licensePath != null ? PathFormatter.format(licensePath) : "");
        Button browse = new Button(panel, SWT.PUSH);
        browse.setText("Browse...");
        browse.setEnabled(!readOnly);
        browse.addListener(SWT.Selection, e -> chooseFile(panel));
        buttons.add(browse);
        detailsArea = new Composite(panel, SWT.NONE);
        detailsArea.setLayout(new GridLayout(1, false));
        detailsArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        if (licenseBytes != null) {
            byte[] bytes = licenseBytes;
            licenseBytes = null;
            accept(bytes);
        }
        return panel;
    }

    /**
     * Adds the button that opens the vendor's purchase page for the license, when there is one.
     */
    public void bindButtons(@NotNull TabOrderGroup buttons, @NotNull ButtonBar buttonBar) {
        String purchaseUrl = validator.getPurchaseUrl();
        if (purchaseUrl == null) {
            return;
        }
        buttons.add(buttonBar.addButton(new ButtonAction(LicenseMessages.getOpenBrowserLabel()) {
            @Override
            protected void run() {
                Browser.open(purchaseUrl);
            }
        }, ButtonKind.OTHER));
    }

    /**
     * Passes the accepted license on; without one the user is asked to choose a file first.
     */
    public void apply() {
        byte[] bytes = licenseBytes;
        if (bytes == null) {
            showError("Please choose the license file you have received by email after purchase.");
            return;
        }
        if (check(bytes) != null) {
            writer.writeLicense(bytes);
        }
    }

    public void stop() {
        stopped = true;
    }

    protected void showError(@NotNull String message) {
        Dialogs.showError(null, LicenseMessages.getLicenseTitle(), message, null, false, dialogParent);
    }

    /**
     * The details of the license if the license manager reads it and rates it valid; otherwise
     * the user is told why it can't be used and null is returned.
     */
    @Nullable
    private LicenseDetails check(@NotNull byte[] bytes) {
        LicenseDetails details;
        try {
            details = (LicenseDetails) licenseManager.loadFromSources(new ByteSlice(bytes, 0)).first;
        } catch (LicenseException | IOException e) {
            showError("The chosen file is no valid license file.");
            return null;
        }
        LicenseCheckResult result = licenseManager.evaluateLicense(details);
        if (!result.isValid()) {
            showError("The chosen license can't be used: it is " + result.getLabel() + ".");
            return null;
        }
        return details;
    }

    private void chooseFile(@NotNull Composite panel) {
        if (stopped) {
            return;
        }
        FileDialog dialog = new FileDialog(panel.getShell(), SWT.OPEN);
        dialog.setText(LicenseMessages.getLicenseFileTitle());
        String file = dialog.open();
        if (file == null) {
            return;
        }
        Path path = Paths.get(file);
        try {
            byte[] bytes = Files.readAllBytes(path);
            if (accept(bytes)) {
                pathField.setText(PathFormatter.format(path));
            }
        } catch (IOException e) {
            showError("Failed to read '" + PathFormatter.format(path) + "': " + e.getMessage());
        }
    }

    /**
     * Checks the license and shows its details; true if it was accepted.
     */
    private boolean accept(@NotNull byte[] bytes) {
        LicenseDetails details = check(bytes);
        if (details == null) {
            return false;
        }
        licenseBytes = bytes;
        for (Control child : detailsArea.getChildren()) {
            child.dispose();
        }
        pageFactory.createInfoPanel(details).buildPanel(null, detailsArea);
        detailsArea.getParent().layout(true, true);
        return true;
    }
}
