package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.miratra.norterex.CommercialLicenseNag;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the links of the license reminders to the vendor's web site.
 */
public final class LinkBuilder {
    private static final String BASE_URL = "https://www.vendor.example/purchase";

    private LinkBuilder() {
    }

    /**
     * The link for the reminder or notification with the given id; the id tells where the link was
     * clicked.
     */
    @NotNull
    public static String create(@NotNull String id, @NotNull CommercialLicenseNag nag) {
        StringBuilder url = new StringBuilder(BASE_URL);
        url.append("?source=").append(URLEncoder.encode(id, StandardCharsets.UTF_8));
        if (nag.isCommercialUser()) {
            url.append("&region=cn");
        }
        return url.toString();
    }
}
