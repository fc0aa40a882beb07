package com.miratra.sc.application;

import norterex.ComboEditor;
import norterex.DialogParent;
import norterex.Environment;
import norterex.TabOrderGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A labelled combo whose value may be typed or chosen from its list: the themes the start knows
 * (light, dark, darkDefault, auto) and the own theme files (*.theme) of the settings directory.
 */
public final class LabeledCombo extends ComboEditor {

    private final Combo combo;
    private final DialogParent parent;

    public LabeledCombo(@NotNull String label, @NotNull Composite composite, @NotNull DialogParent parent) {
        super(label, composite);
        this.parent = parent;
        this.combo = new Combo(composite, SWT.DROP_DOWN);
        final List<String> themes = new ArrayList<>(Arrays.asList("light", "dark", "darkDefault", "auto"));
        final Path settingsDir = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()).getSettingsDir();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(settingsDir, "*.theme")) {
            for (Path file : files) {
                themes.add(file.toString());
            }
        } catch (IOException e) {
            // no settings directory yet, so no own themes
        }
        setItems(themes);
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    public void setItems(@NotNull List<String> items) {
        final String text = combo.getText();
        combo.setItems(items.toArray(new String[0]));
        combo.setText(text);
    }

    public void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    /**
     * The entered text, trimmed; null when empty.
     */
    @Nullable
    public String getValue() {
        final String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    public void applyLayout(@NotNull TabOrderGroup focusGroup) {
        addToFocusGroup(focusGroup);
    }
}
