/*
 * Exposes the owner's key bindings as a CommandRegistry. The factory combines each registry
 * binding with stored overrides. When a new set of bindings arrives, only the differences from the
 * registry are kept: an action that the registry binds but the new map leaves out is stored as an
 * override with a null keystroke. After the overrides are saved, the menu is refreshed.
 */
package com.miratra.norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Action;
import norterex.CommandRegistry;
import norterex.KeystrokeBinding;

class KeyStrokeOverrides implements CommandRegistry {
    final MainActionRegistry owner;

    KeyStrokeOverrides(MainActionRegistry owner) {
        this.owner = owner;
    }

    @Nullable
    @Override
    public KeystrokeBinding getKeyStroke(@NotNull Action action) {
        // The factory receives the action and its registry binding, which may be null.
        return owner.factory.create(action, owner.registry.getBinding(action));
    }

    @Override
    public void setKeyStrokes(@NotNull Map<Action, KeystrokeBinding> newAccelerators) {
        // The union of both key sets, so actions that were removed from the map are also compared.
        Set<Action> allActions = new HashSet<>(newAccelerators.keySet());
        allActions.addAll(owner.registry.getKeys());

        Map<Action, KeystrokeBinding> overrides = new HashMap<>();
        for (Action action : allActions) {
            KeystrokeBinding keyStroke = newAccelerators.get(action);
            KeystrokeBinding oldKeyStroke = owner.registry.getBinding(action);
            // Bindings equal to the registry are left out. Example: the registry binds A to X, and
            // the new map has B bound to Y but no A. The overrides are then A→null and B→Y.
            if (Objects.equals(keyStroke, oldKeyStroke)) {
                continue;
            }
            overrides.put(action, keyStroke);
        }

        owner.factory.save(overrides);
        owner.menu.refresh();
    }
}
