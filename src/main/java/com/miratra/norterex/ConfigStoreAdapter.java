/*
 * Adapts the application settings to three interfaces at once. Properties and per-server
 * fingerprints are read and written straight through the hostingProviders store held by the
 * settings object. Each connection request builds a new SecretPrompt from the main settings'
 * secrets and the given dialog parent.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConnectionProvider;
import norterex.DialogParent;
import norterex.FingerprintStore;
import norterex.PropertyStore;
import norterex.SecretPrompt;
import norterex.ServiceCallbacks;

class ConfigStoreAdapter implements PropertyStore, ServiceCallbacks, FingerprintStore {
   final ApplicationSettings app;

   ConfigStoreAdapter(ApplicationSettings app) {
      this.app = app;
   }

   @Override
   @Nullable
   public String getProperty(@NotNull String key) {
      // The store's value is returned unchanged and may be null, as the annotation allows;
      // fingerprint lookups below follow the same rule.
      return this.app.hostingProviders.getValue(key);
   }

   @Override
   public void setProperty(@NotNull String key, @NotNull String value) {
      this.app.hostingProviders.setValue(key, value);
   }

   @Override
   @NotNull
   public ConnectionProvider createConnection(@Nullable DialogParent parent) {
      // Connections unlock client certificates with the master password of this run.
      return new SecretPrompt(this.app.getMainSettings().getSecrets(), parent);
   }

   @Override
   @Nullable
   public String getFingerprint(@NotNull String server) {
      return this.app.hostingProviders.getFingerprint(server);
   }

   @Override
   public void setFingerprint(@NotNull String server, @NotNull String fingerprint) {
      this.app.hostingProviders.setFingerprint(server, fingerprint);
   }
}
