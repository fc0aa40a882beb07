/*
 * Presents a TextComponentContext and a BackgroundContext as the TextComponentEnvironment that
 * text components query. Handlers, options, flags, palette and highlight settings are all
 * forwarded to the context. It also keeps a list of settings listeners. Each listener gets the
 * current text settings when it registers. When the refresher reports a change under
 * settings.preferences.textcomponents, every listener gets the fresh settings and then refreshes.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.TextOptions;

import norterex.SyntaxHighlightSettings;
import norterex.MergePalette;
import norterex.MergePalettes;
import norterex.TextHandle;
import norterex.BackgroundContext;
import norterex.TextComponentContext;
import norterex.ActionHandler;
import norterex.AppConfiguration;
import norterex.TextSettingsListener;
import norterex.TextComponentEnvironment;
import norterex.ViewRefresher;

final class TextComponentSettings extends AppConfiguration implements TextComponentEnvironment {
    private final TextComponentContext context;
    private final BackgroundContext settings;
    /**
     * Adding the same listener twice keeps both entries, and removeListener drops only the first
     * match. Listeners must not add or remove listeners during refreshListeners, because
     * ArrayList's iterator then throws ConcurrentModificationException.
     */
    private final List listeners = new ArrayList();

    public TextComponentSettings(BackgroundContext settings, TextComponentContext tbuild, ViewRefresher refresher) {
        this.settings = settings;
        context = tbuild;
        // The callback ignores its argument and always re-applies settings to every registered
        // listener.
        refresher.addListener("settings.preferences.textcomponents", set -> refreshListeners());
    }

    @Override
    public BackgroundContext getSettings() {
        return settings;
    }

    @Override
    public TextHandle getHandle() {
        // getHandle and getHandler both return context.getHandler(), typed once as TextHandle and
        // once as ActionHandler.
        return context.getHandler();
    }

    @Override
    public ActionHandler getHandler() {
        return context.getHandler();
    }

    @Override
    public MergePalette createPalette(Display disp) {
        // The palette is built from the context's color scheme at the time of the call.
        return MergePalettes.create(context.getColorScheme());
    }

    @Override
    public void addListener(TextSettingsListener listener) {
        // The settings are applied before the listener is stored, so it starts in sync without
        // waiting for the first change event.
        listener.applySettings(context.getTextSettings());
        listeners.add(listener);
    }

    @Override
    public void removeListener(TextSettingsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public TextOptions getOptions() {
        return context.getHandler().getOptions();
    }

    @Override
    public int getFlags() {
        return context.getHandler().getFlags();
    }

    @Override
    @NotNull
    public SyntaxHighlightSettings getHighlightSettings() {
        return context.getHighlightSettings();
    }

    private void refreshListeners() {
        for (Object listener1 : listeners) {
            TextSettingsListener listener = (TextSettingsListener) listener1;
            // The settings are fetched again for each listener and applied before refresh, so
            // refresh sees the new values.
            listener.applySettings(context.getTextSettings());
            listener.refresh();
        }
    }
}
