/*
 * Renders link text with a known local prefix set off in a secondary colour. It also caches a link
 * handler for each project.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LinkResolver {
    public static void resolveLink(@Nullable String linkStr, @NotNull LinkHandler repo, @NotNull Renderer renderer) {
        String link = TextUtils.nullToEmpty(linkStr);
        String localPrefix = LinkPrefixes.localPrefix;
        // The prefix may be null. When it matches, it is drawn in the secondary colour and
        // stripped before the rest of the link is formatted.
        if ((localPrefix != null) && (link.startsWith(localPrefix))) {
            renderer.append(localPrefix, ThemeColors.SECONDARY);
            link = link.substring(localPrefix.length());
        }
        LinkFormatter.format(link, repo, renderer);
    }

    private Project currentRepo;
    private LinkHandler cachedResult = LinkHandler.DEFAULT;

    @NotNull
    public LinkHandler getLinkHandler(@Nullable Project currentRepo) {
        // Projects are compared by reference, so a handler is rebuilt only when a different
        // project instance arrives. A null project resets the handler to the default.
        if (this.currentRepo != currentRepo) {
            this.currentRepo = currentRepo;
            cachedResult = LinkHandler.DEFAULT;
            if (currentRepo != null) cachedResult = new ProjectLinkHandler(currentRepo, cachedResult);
        }
        return cachedResult;
    }
}
