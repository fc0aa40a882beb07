package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One removable row of stored credentials, for any VCS type.
 */
public interface CredentialEntry {
  String getVcsType();

  String getLocation();

  /**
   * The location, which for HTTP and SSH entries is the URL.
   */
  default String getUrl() {
    return getLocation();
  }

  @Nullable
  String getDescription();

  void remove();

  SecretValue getCredentials();
}
