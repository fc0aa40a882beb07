package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of the register dialog opened from the license agreement page: a completed
 * registration continues with the evaluation.
 */
final class RegisterResultListener {

    private final LicenseAgreementPage page;

    RegisterResultListener(@NotNull LicenseAgreementPage page) {
        this.page = page;
    }

    void registered(boolean success) {
        if (success) {
            page.clearLicense();
        }
    }
}
