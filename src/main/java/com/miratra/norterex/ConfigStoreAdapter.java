package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.PropertyStore;

/**
 * Adapts the application's hostingProviders settings to the PropertyStore interface, without
 * keeping any state of its own.
 */
class ConfigStoreAdapter implements PropertyStore {
   final ApplicationSettings app;

   ConfigStoreAdapter(ApplicationSettings app) {
      this.app = app;
   }

   @Override
   @Nullable
   public String getProperty(@NotNull String key) {
      // Returns null when the hosting-provider settings hold no value for the key.
      return this.app.hostingProviders.getValue(key);
   }

   @Override
   public void setProperty(@NotNull String key, @NotNull String value) {
      this.app.hostingProviders.setValue(key, value);
   }
}
