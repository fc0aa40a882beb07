/*
 * Reports settings files that could not be read. It names the affected settings, which fall back
 * to their defaults, and shows the folder of the first file. Both inputs are copied at
 * construction, so later changes by the caller do not alter the message.
 */
package com.miratra.sc.application;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppNotification;
import norterex.NoticePlace;
import norterex.Icon;
import norterex.NotificationContext;
import norterex.Renderer;

/**
 * Tells that settings files could not be read, listing their names.
 */
final class SettingsCorruptNotification extends AppNotification {
    @NotNull
    final ApplicationBase owner;
    @NotNull
    private final List<Path> corruptSettings;
    @NotNull
    private final List<String> settingNames;

    SettingsCorruptNotification(@NotNull ApplicationBase owner, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                                @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NotificationContext context,
                                @NotNull Set<Path> corruptSettings, @NotNull List<String> settingNames) {
        super(groupId, instanceId, label, type, target, dismissible, context);
        this.owner = owner;
        // Copies into a list; the order follows the iteration order of the given set, which
        // decides which file counts as first.
        this.corruptSettings = new ArrayList<>(corruptSettings);
        this.settingNames = new ArrayList<>(settingNames);
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
        renderer.blankLines(1);
        // Names are joined with ", "; e.g. ["editor", "keys"] gives "Default values are used for:
        // editor, keys.". An empty list leaves nothing between the colon and the full stop.
        renderer.text("Default values are used for: " + String.join(", ", settingNames) + ".");
        // Without any file path, the folder line is left out.
        if (!corruptSettings.isEmpty()) {
            renderer.blankLines(1);
            // Only the parent of the first path is shown, made absolute first so that a relative
            // path still yields a folder.
            renderer.text("The files are in " + corruptSettings.get(0).toAbsolutePath().getParent() + ".");
        }
    }
}
