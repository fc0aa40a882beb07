package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Prefixes that mark link texts; the local prefix is configured by a setting and is null without
 * one.
 */
public final class LinkPrefixes {
    @Nullable
    public static final String localPrefix = Settings.getString("links.localPrefix", null);

    private LinkPrefixes() {
    }
}
