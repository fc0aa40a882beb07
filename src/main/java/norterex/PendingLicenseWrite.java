package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The license a setup step will take over: the license file that is already there, handed to the
 * step through a license controller, so it is checked like a newly chosen one.
 */
public final class PendingLicenseWrite {

    @Nullable
    private final Path licenseFile;
    private final LicenseUpdater updater;
    private final LicenseManager licenseManager;
    private final SettingsHolder settings;
    private final LicenseValidator validator;
    private final LicenseProvider provider;
    private final LicenseWizardStep step;
    private final DialogParent dialogParent;
    private boolean active = true;

    public PendingLicenseWrite(@Nullable Path licenseFile, @NotNull LicenseUpdater updater, @NotNull LicenseManager licenseManager, @NotNull SettingsHolder settings,
                               @NotNull LicenseValidator validator, @NotNull LicenseProvider provider, @NotNull LicenseWizardStep step, @NotNull DialogParent dialogParent) {
        this.licenseFile = licenseFile;
        this.updater = updater;
        this.licenseManager = licenseManager;
        this.settings = settings;
        this.validator = validator;
        this.provider = provider;
        this.step = step;
        this.dialogParent = dialogParent;
    }

    @NotNull
    public LicenseWizardStep getStep() {
        return step;
    }

    /**
     * Whether execute takes the license over; an inactive write does nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Hands the existing license to the step; without a license file the step gets no bytes.
     */
    public void execute() {
        if (!active) {
            return;
        }
        byte[] bytes = readLicenseFile();
        if (bytes == null || bytes.length == 0) {
            step.setLicenseBytes(null);
            return;
        }
        new ArtDelegate(this, bytes, updater, licenseManager, settings, validator, provider, dialogParent, false, step).apply();
    }

    @Nullable
    private byte[] readLicenseFile() {
        if (licenseFile == null || !Files.isRegularFile(licenseFile)) {
            return null;
        }
        try {
            return Files.readAllBytes(licenseFile);
        } catch (IOException e) {
            return null;
        }
    }
}
