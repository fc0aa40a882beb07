package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The proxy settings for outgoing HTTP connections; no host means a direct connection.
 */
public interface SettingsHolder {
    @Nullable
    String getProxyHost();

    int getProxyPort();

    @Nullable
    String getProxyUserName();

    @Nullable
    String getProxyPassword();
}
