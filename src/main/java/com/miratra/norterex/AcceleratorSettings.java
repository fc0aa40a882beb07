/*
 * Loads accelerators.yml and folds the older per-window accelerator sections into one global
 * accelerator map, which the rest of the application reads through the getters. The constructor
 * reads each named section, hands its bindings to the global map and deletes the section from the
 * config. As a result, only the "global" node and the completion keystroke remain when the file is
 * next written. When the file holds no completion keystroke, the default is both used and written
 * into the config.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import norterex.AcceleratorDefaults;
import norterex.AcceleratorMap;
import norterex.Action;
import norterex.SettingsChangeListener;
import norterex.SettingsNode;
import norterex.ConfigFileBase;
import norterex.ConfigNode;
import norterex.KeystrokeBinding;

public final class AcceleratorSettings extends ConfigFileBase {
    private final AcceleratorMap globalAccelerators;
    private final KeystrokeBinding completionKeyStroke;

    @NotNull
    public static AcceleratorSettings create(@NotNull Path settingsDir, @NotNull SettingsChangeListener listener, @NotNull Set<Path> unreadable) {
        Path file = settingsDir.resolve("accelerators.yml");
        return new AcceleratorSettings(file, listener, unreadable);
    }

    private AcceleratorSettings(@NotNull Path file, SettingsChangeListener listener, @NotNull Set<Path> unreadable) {
        super(file, listener, unreadable);
        // Created before any loadAccelerators call, because each call writes the bindings of its
        // section into this map.
        globalAccelerators = new AcceleratorMap("global", config);

        // The sections are read one after another in this order, and setAll is called once per
        // non-empty section. When two sections bind the same action, the map receives those
        // bindings in this order.
        loadAccelerators("gitAnnotate", config);
        loadAccelerators("annotateGit", config);
        loadAccelerators("hgAnnotate", config);
        loadAccelerators("annotateHg", config);

        loadAccelerators("compareAccelerators", config);
        loadAccelerators("compare", config);
        loadAccelerators("conflictSolverAccelerators", config);
        loadAccelerators("conflictSolver", config);
        loadAccelerators("deepGitAccelerators", config);
        loadAccelerators("deepGit", config);
        loadAccelerators("fileEditor", config);

        loadAccelerators("indexEditorAccelerators", config);
        loadAccelerators("indexEditor", config);

        loadAccelerators("logAccelerators", config);
        loadAccelerators("logGit", config);
        loadAccelerators("hgLog", config);
        loadAccelerators("logHg", config);

        loadAccelerators("project", config);
        loadAccelerators("workingTree", config);

        // A null result means the config has no such entry. In that case the default is put into
        // the config so that the next write stores it.
        KeystrokeBinding completionKS = KeystrokeBinding.read("completionKeyStroke", config);
        if (completionKS == null) {
            completionKS = AcceleratorDefaults.DEFAULT_COMPLETION;
            KeystrokeBinding.write("completionKeyStroke", completionKS, config);
        }
        completionKeyStroke = completionKS;
    }

    @NotNull
    public AcceleratorMap getGlobalAccelerators() {
        return globalAccelerators;
    }

    @NotNull
    public KeystrokeBinding getCompletionKeyStroke() {
        return completionKeyStroke;
    }

    /**
     * Does nothing when the section is absent. Children without an "action" string are skipped.
     * The keystroke comes from KeystrokeBinding.read, which may give null, so an action can be put
     * with a null binding. LinkedHashMap keeps the children's order.
     */
    private void loadAccelerators(String nodeName, SettingsNode config) {
        ConfigNode node = config.findNode(nodeName);
        if (node == null) {
            return;
        }

        Map<Action, KeystrokeBinding> accs = new LinkedHashMap<>();
        node.forEachChild((Consumer<SettingsNode>) child -> {
            String actionId = child.getString("action", null);
            if (actionId == null) {
                return;
            }

            KeystrokeBinding accelerator = KeystrokeBinding.read("keyStroke", child);
            Action action = Action.forId(actionId);
            accs.put(action, accelerator);
        });
        // An empty section leaves the global map untouched, but it is still removed below.
        if (accs.size() > 0) {
            globalAccelerators.setAll(accs);
        }

        // Removing the section here means it is not read again from the next written file.
        config.remove(nodeName);
    }
}
