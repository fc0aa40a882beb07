/*
 * Adapts a LicenseController to a license wizard step: license bytes go to the step, page disposal
 * is read from it, and on finish the base handling runs first, then the result handler of the
 * owner's current step gets the outcome; that step need not be the one passed in.
 */
package norterex;

class ArtDelegate extends LicenseController {
    final LicenseWizardStep artHandler;

    final PendingLicenseWrite owner;

    ArtDelegate(PendingLicenseWrite owner, byte[] licenseBytes, LicenseUpdater updater, LicenseManager licenseManager, SettingsHolder settingsHolder, LicenseValidator validator, LicenseProvider provider, DialogParent dialogParent, boolean modal, LicenseWizardStep step) {
        super(licenseBytes, updater, licenseManager, settingsHolder, validator, provider, dialogParent, modal);
        this.owner = owner;
        this.artHandler = step;
    }

    @Override
    protected void onLicenseBytes(byte[] licenseBytes, boolean confirmed) {
        this.artHandler.setLicenseBytes(licenseBytes);
    }

    @Override
    protected boolean isPageDisposed() {
        return this.artHandler.isDisposed();
    }

    @Override
    protected void onFinished(boolean success) {
        super.onFinished(success);
        ((LicenseWizardStep)this.owner.getStep()).getResultHandler().onFinished(success);
    }

}
