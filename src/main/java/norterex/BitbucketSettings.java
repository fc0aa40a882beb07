package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketSettings extends AbstractRemote {
  @Nullable
  public static BitbucketSettings fromSettings(@NotNull SettingsNode settings, @NotNull CredentialStore org) {
    String name = settings.getString("name", null);
    if (name == null) return null;
    return new BitbucketSettings(name, settings, org);
  }

  @Nullable
  private String account;
  private boolean useOAuthRepositoryAuthentication = true;
  @Nullable
  private NamedTimestamp credentials;
  private boolean purelyApiV2;

  /** The server the account is on; null for Bitbucket itself. */
  @Nullable
  private RemoteUri rootUrl;

  public BitbucketSettings(@NotNull CredentialStore org) {
    super(org);
  }

  private BitbucketSettings(@NotNull String name, @NotNull SettingsNode config, @NotNull CredentialStore org) {
    super(name, config, org);

    // Only the stored value is read here; getPassword later creates it on demand if it is
    // absent.
    refreshToken = loadValue(config, "refreshToken");
    // Falls back to the current field, which is still null at this point, so a missing key leaves
    // no account.
    account = config.getString("account", account);
    useOAuthRepositoryAuthentication =
      config.getBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    purelyApiV2 = config.getBoolean("purelyApiV2", purelyApiV2);
    rootUrl = loadUrl(config, "rootUrl");
  }

  @NotNull
  @Override
  public String getProviderId() {
    return "bitbucket";
  }

  /** The server the account is on, as the other providers' accounts store it; null for Bitbucket itself. */
  @Nullable
  public RemoteUri getRootUrl() {
    return rootUrl;
  }

  @Nullable
  public String getAccount() {
    return account;
  }

  @Nullable
  private SecretValue refreshToken;

  @Override
  public boolean isConfigured() {
    // True only for a token that is present; this does not create one, unlike getPassword.
    return SecretValues.isSet(refreshToken);
  }

  @Override
  public SecretValue getPassword() {
    // Lazily created and cached in the field, so after the first call isConfigured reflects the
    // created value.
    refreshToken = getOrCreate(refreshToken, config, "refreshToken");
    return refreshToken;
  }

  @Override
  protected void writeSettings(SettingsNode config) {
    super.writeSettings(config);

    saveValue(config, "refreshToken", refreshToken);
    PartWriter.writeString("account", account, config);
    config.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    config.putBoolean("purelyApiV2", purelyApiV2);
    saveUrl("rootUrl", rootUrl, config);
  }

  public boolean hasValidRefreshToken() {
    // Needs the token in memory or in storage; merely having the object is not enough.
    return (refreshToken != null) && (refreshToken.isLoaded() || refreshToken.isStored());
  }

  /**
   * Despite the name, this delegates to getPassword and so creates a token rather than
   * returning null.
   */
  public SecretValue getRefreshTokenOrNull() {
    return getPassword();
  }

  public boolean isUseOAuthRepositoryAuthentication() {
    return useOAuthRepositoryAuthentication;
  }

  public void setUseOAuthRepositoryAuthentication(boolean useOAuthRepositoryAuthentication) {
    this.useOAuthRepositoryAuthentication = useOAuthRepositoryAuthentication;
    // Settings built without a config node only change the field; nothing is persisted until
    // writeSettings runs.
    if (config != null)
      config.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
  }

  public void setAccount(@NotNull String account) {
    this.account = account;
    if (config != null)
      config.putString("account", account);
  }
  
  @Nullable
  public synchronized NamedTimestamp getCredentials() {
    return credentials;
  }

  public synchronized void setCredentials(@Nullable NamedTimestamp credentials) {
    this.credentials = credentials;
  }

  public synchronized void clearCredentials() {
    this.credentials = null;
  }
  
  public synchronized boolean isPurelyApiV2() {
    return purelyApiV2;
  }

  /**
   * Switches these settings to API v2 only and stores the flag.
   */
  public synchronized void markPurelyApiV2() {
    // One-way switch: there is no method here that clears the flag again.
    this.purelyApiV2 = true;
    if (config != null)
      config.putBoolean("purelyApiV2", purelyApiV2);
  }
}
