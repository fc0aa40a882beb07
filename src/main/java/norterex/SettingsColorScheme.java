/*
 * Supplies a theme's UI colors from the current theme settings, turning each setting into an SWT
 * Color through a ColorCache. Every color getter fetches the settings anew from the supplier and
 * passes the value for its role to that role's own cache. Token colors get one cache per token
 * style, made the first time that style is asked for. The dark flag is read straight from the
 * settings, and a control's border color comes from BorderedComposite rather than from the
 * settings.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class SettingsColorScheme implements ColorScheme {
    /**
     * One ColorCache per token style, filled lazily by getTokenColor.
     */
    private final Map colorCache;
    /**
     * Must yield a ThemeSettings, since getSettings casts its result.
     */
    private final Supplier settingsSupplier;
    private final ColorCache backgroundCache;
    private final ColorCache foregroundCache;
    private final ColorCache selectionCache;
    private final ColorCache addedCache;
    private final ColorCache removedCache;
    private final ColorCache modifiedCache;
    private final ColorCache conflictCache;
    private final ColorCache ignoredCache;
    private final ColorCache headerCache;
    private final ColorCache accentCache;
    private final ColorCache borderCache;

    /**
     * Taken from the control through BorderedComposite, not from the theme settings, unlike
     * getBorder.
     */
    @NotNull
    @Override
    public Color getBorderColor(@NotNull Control control) {
        return BorderedComposite.getBorderColor(control);
    }

    @NotNull
    @Override
    public Color getBackground() {
        return this.backgroundCache.get(this.getSettings().getBackground(), false);
    }

    @NotNull
    @Override
    public Color getForeground() {
        return this.foregroundCache.get(this.getSettings().getForeground(), false);
    }

    @NotNull
    @Override
    public Color getSelection() {
        return this.selectionCache.get(this.getSettings().getSelection(), false);
    }

    @NotNull
    @Override
    public Color getAdded() {
        return this.addedCache.get(this.getSettings().getAdded(), false);
    }

    @NotNull
    @Override
    public Color getRemoved() {
        return this.removedCache.get(this.getSettings().getRemoved(), false);
    }

    /**
     * Not cached: the flag comes straight from the current settings on each call.
     */
    @Override
    public boolean isDark() {
        return this.getSettings().isDark();
    }

    @NotNull
    @Override
    public Color getModified() {
        return this.modifiedCache.get(this.getSettings().getModified(), false);
    }

    @NotNull
    @Override
    public Color getConflict() {
        return this.conflictCache.get(this.getSettings().getConflict(), false);
    }

    @NotNull
    @Override
    public Color getIgnored() {
        return this.ignoredCache.get(this.getSettings().getIgnored(), false);
    }

    @NotNull
    @Override
    public Color getTokenColor(@NotNull TokenStyle kind) {
        // On a style's first request a new cache is stored, so later calls for that style reuse
        // the same one.
        ColorCache cache = (ColorCache) this.colorCache.get(kind);
        if (cache == null) {
            cache = new ColorCache(this);
            this.colorCache.put(kind, cache);
        }

        return cache.get(this.getSettings().getTokenColor(kind), false);
    }

    @NotNull
    protected final ThemeSettings getSettings() {
        return (ThemeSettings) this.settingsSupplier.get();
    }

    @NotNull
    @Override
    public Color getHeader() {
        return this.headerCache.get(this.getSettings().getHeader(), false);
    }

    @NotNull
    @Override
    public Color getAccent() {
        return this.accentCache.get(this.getSettings().getAccent(), false);
    }

    @NotNull
    @Override
    public Color getBorder() {
        return this.borderCache.get(this.getSettings().getBorder(), false);
    }

    /**
     * Builds one cache per fixed color role up front; token caches come later, on demand.
     */
    protected SettingsColorScheme(Supplier settingsSupplier) {
        this.colorCache = new HashMap();
        this.backgroundCache = new ColorCache(this);
        this.foregroundCache = new ColorCache(this);
        this.selectionCache = new ColorCache(this);
        this.addedCache = new ColorCache(this);
        this.removedCache = new ColorCache(this);
        this.modifiedCache = new ColorCache(this);
        this.conflictCache = new ColorCache(this);
        this.ignoredCache = new ColorCache(this);
        this.headerCache = new ColorCache(this);
        this.accentCache = new ColorCache(this);
        this.borderCache = new ColorCache(this);
        this.settingsSupplier = settingsSupplier;
    }
}
