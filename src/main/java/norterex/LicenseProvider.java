/*
 * Product-specific hooks: where the license lives, the product name, and factories for the
 * validator and the info panel.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public interface LicenseProvider {
    @Nullable Path getLicensePath();
    String getProductName();

    LicenseValidator createConfig(LicenseManager licenseFile);
    LicenseInfoPanel createInfoPanel(LicenseDetails licenseDetails);
}
