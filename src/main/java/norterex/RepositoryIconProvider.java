/*
 * Singleton that casts every item to a CommitFileEntry and returns the icon of the style for its
 * file status; any other item type fails the cast.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryIconProvider implements IconProvider {

    public static final IconProvider INSTANCE = new RepositoryIconProvider();

    private RepositoryIconProvider() {
    }

    @Override
    @NotNull
    public EventHandler getItemIcon(@NotNull IconSource item) {
        return FileStatusStyle.forStatus(((CommitFileEntry) (Object) item).getStatus()).getIcon();
    }
}
