package norterex;

import java.io.IOException;
import java.io.InputStream;

import com.miratra.common.io.LicenseSource;

import org.jetbrains.annotations.NotNull;

// Stand-in for the license parser: the license format and its signature check are not known here,
// so no content is accepted as a license. It reads the source, so that a missing or unreadable file
// is reported as such, and then refuses it.
final class LicenseParser {

    /**
     * @param requiredName    the licensee a license must name, in the stored encoding
     * @param requiredCompany the company a license must name, in the stored encoding
     * @param required        whether a license must be present
     */
    LicenseParser(String requiredName, String requiredCompany, boolean required) {
    }

    /**
     * Would give the license data and the raw bytes; this stand-in always refuses.
     */
    @NotNull
    ControlPair parse(@NotNull LicenseSource source) throws IOException, LicenseException {
        try (InputStream in = source.open()) {
            in.readAllBytes();
        }
        throw new LicenseException("The license could not be verified.");
    }
}
