package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the icons of a directory row to a renderer: the folder, open when it holds changes, and
 * the state of a directory without tracked files.
 */
public final class IconPainter {

    private IconPainter() {
    }

    public static void paint(@NotNull ChangeState state, boolean visited, @NotNull Renderer renderer) {
        renderer.appendIcon(FolderIcons.folder.getIcon(visited, false));
        if (state == ChangeState.UNVERSIONED) {
            renderer.appendIcon(TreeStateIcons.UNKNOWN.getIcon());
        } else if (state == ChangeState.IGNORED) {
            renderer.appendIcon(TreeStateIcons.SKIPPED.getIcon());
        }
    }
}
