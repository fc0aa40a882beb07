/*
 * Wraps one boolean kept in a SettingsNode: the constructor seeds the value from the store,
 * setValue writes through and then notifies listeners, and getValue reads only the in-memory copy.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Boolean value stored in SettingsNode under one key, with listeners told of every actual change.
 */
public final class BooleanSetting {
   private final SettingsNode store;
   private final List<ObjectChangeListener> listeners = new ArrayList<>();
   private final String key;
   private boolean value;

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }

   public boolean getValue() {
      return this.value;
   }

   public void setValue(boolean value) {
      // Setting the value it already holds returns here, with no store write and no notification.
      if(this.value != value) {
         this.value = value;
         if(this.store != null) {
            this.store.setBoolean(this.key, value);
         }

         // Listeners run after the store write, in the order they were added, and get this setting
         // as the argument; a listener added twice is called twice.
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ObjectChangeListener listener = (ObjectChangeListener)iterator.next();
            listener.notifyChanged(this);
         }

      }
   }

   public void addListener(ObjectChangeListener listener) {
      this.listeners.add(listener);
   }

   public BooleanSetting(String key, boolean defaultValue, SettingsNode store) {
      this.key = key;
      this.store = store;
      this.value = store.getBoolean(key, defaultValue);
   }
}
