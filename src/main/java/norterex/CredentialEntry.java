package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One removable row of stored credentials, for any VCS type.
 */
public interface CredentialEntry {
  String getVcsType();

  String getLocation();

  @Nullable
  String getDescription();

  void remove();

  SecretValue getCredentials();
}
