package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.TextOptions;

import norterex.CommandState;
import norterex.CommitId;
import norterex.CompareSettings;
import norterex.SettingsNode;
import norterex.DataSource;
import norterex.DiffBackgroundColors;
import norterex.RepoSettings;
import norterex.SyntaxHighlightSettings;
import norterex.TextComponentContext;
import norterex.TextHandle;
import norterex.TextSettings;
import norterex.VcsType;

/**
 * What the text components share, read from the main settings: the text settings of the compare
 * settings, the diff colours, the syntax highlighting and how the text is shown ("textComponents"
 * node); it is also their handler.
 */
final class TextComponentPreferences implements TextComponentContext, TextHandle {
    @NotNull
    private final CompareSettings compareSettings;
    @NotNull
    private final SettingsNode store;
    @NotNull
    private final DiffBackgroundColors colorScheme = new DiffBackgroundColors();
    @NotNull
    private final SyntaxHighlightSettings highlightSettings;

    TextComponentPreferences(@NotNull CompareSettings compareSettings, @NotNull SettingsNode store) {
        this.compareSettings = compareSettings;
        this.store = store;
        this.highlightSettings = new SyntaxHighlightSettings(store.getSection("syntaxHighlighting"));
    }

    @Override
    @NotNull
    public TextHandle getHandler() {
        return this;
    }

    @Override
    @NotNull
    public DiffBackgroundColors getColorScheme() {
        return colorScheme;
    }

    @Override
    @NotNull
    public TextSettings getTextSettings() {
        return compareSettings.getTextSettings();
    }

    @Override
    @NotNull
    public SyntaxHighlightSettings getHighlightSettings() {
        return highlightSettings;
    }

    /**
     * Text components show read-only text, monospaced and unwrapped unless set otherwise.
     */
    @Override
    @NotNull
    public TextOptions getOptions() {
        return new TextOptions(store.getBoolean("monospaced", true), store.getBoolean("wrapLines", false), false);
    }

    /**
     * The SWT style of a text component, following getOptions: wrapped text scrolls vertically only.
     */
    @Override
    public int getFlags() {
        final int scroll = getOptions().isWrapped() ? SWT.WRAP : SWT.H_SCROLL;
        return SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | scroll;
    }

    /**
     * Nothing calls the text components' action handler yet and the settings hold no window to
     * open a commit in, so an action from a text component is not acted on here (lead: route it to
     * the main frame when a caller appears).
     */
    @Override
    public void handle(@NotNull DataSource data, @Nullable CommitId commit, @NotNull VcsType type, @NotNull CommandState state, @NotNull RepoSettings settings) {
    }
}
