package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of the register dialog opened from the license agreement page: a completed
 * registration continues with the evaluation.
 */
final class RegisterResultListener implements DialogResultHandler {

    private final LicenseAgreementPage page;

    RegisterResultListener(@NotNull LicenseAgreementPage page) {
        this.page = page;
    }

    /**
     * The dialog's only button (0) completes the registration; closing it otherwise does not.
     */
    @Override
    public void handleOption(int option) {
        registered(option == 0);
    }

    void registered(boolean success) {
        if (success) {
            page.clearLicense();
        }
    }
}
