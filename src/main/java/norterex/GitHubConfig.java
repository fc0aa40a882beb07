/*
 * Immutable connection settings for a GitHub server: web and API addresses, an enterprise flag, an
 * optional storage path and login, a Protocol, and OAuth client credentials. The OAuth id and
 * secret are read once from Settings when the class loads. create attaches that pair to any
 * server, while forGitHubCom fixes the github.com addresses and supplies its own credentials. The
 * constructor is private, so instances come only from these two factories.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubConfig {
  /**
   * Read once at class load with "0" as the fallback, and "0" is the value isOAuthConfigured
   * treats as not set.
   */
  private static final String OAUTH_ID = Settings
    .getString("github.enterprise.oauth.id", "0");
  private static final String OAUTH_SECRET = Settings
    .getString("github.enterprise.oauth.secret", "0");

  private final RemoteUri webUrl;
  private final RemoteUri apiUrl;
  private final boolean enterprise;
  private final Path storagePath;
  private final String username;
  private final String password;
  private final Protocol settings;
  private final String clientId;
  private final String clientSecret;

  /**
   * True when either the id or the secret differs from "0", so one configured value is enough.
   */
  public static boolean isOAuthConfigured() {
    return !Objects.equals(OAUTH_ID, "0") || !Objects.equals(OAUTH_SECRET, "0");
  }

  /**
   * Always marks the config as non-enterprise and attaches the OAuth id and secret read from
   * Settings.
   */
  public static GitHubConfig create(@NotNull RemoteUri webUrl, @NotNull RemoteUri apiUrl,
                                    @Nullable Path storagePath, @Nullable String username,
                                    @Nullable String password, Protocol protocol) {
    return new GitHubConfig(webUrl, apiUrl, false, storagePath, username, password, protocol, OAUTH_ID, OAUTH_SECRET);
  }

  /**
   * Uses fixed github.com and api.github.com addresses with no storage path or username, and does
   * not consult the Settings OAuth values.
   */
  public static GitHubConfig forGitHubCom(Protocol settings) {
    return new GitHubConfig(RemoteUri.parse("https://github.com"), RemoteUri.parse("https://api.github.com"), true, null, null, "59:74:61:88:13:CA:12:34:15:4D:11:0A:C1:7F:E6:67:07:69:42:F5", settings, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
  }

  private GitHubConfig(@NotNull RemoteUri webUrl, @NotNull RemoteUri apiUrl, boolean enterprise, @Nullable Path storagePath,
                       @Nullable String username, @Nullable String password, @NotNull Protocol settings, @NotNull String clientId,
                       @NotNull String clientSecret) {
    this.webUrl = webUrl;
    this.apiUrl = apiUrl;
    this.enterprise = enterprise;
    this.storagePath = storagePath;
    this.username = username;
    this.password = password;
    this.settings = settings;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  @NotNull
  public RemoteUri getWebUrl() {
    return this.webUrl;
  }

  @NotNull
  public RemoteUri getApiUrl() {
    return this.apiUrl;
  }

  public boolean isEnterprise() {
    return this.enterprise;
  }

  @Nullable
  public Path getStoragePath() {
    return this.storagePath;
  }

  @Nullable
  public String getUsername() {
    return this.username;
  }

  @Nullable
  public String getPassword() {
    return this.password;
  }

  @NotNull
  public Protocol getSettings() {
    return this.settings;
  }

  @NotNull
  public String getClientId() {
    return this.clientId;
  }

  @NotNull
  public String getClientSecret() {
    return this.clientSecret;
  }
}
