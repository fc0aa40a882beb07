package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

/**
 * The settings of the operations a blame window starts: its dialog parent, and its file's
 * repository as the selected one.
 */
final class WindowCallback implements RepoSettings {

    private final AbstractBlameWindow window;
    private final DialogParent parent;

    WindowCallback(@NotNull AbstractBlameWindow window, @NotNull DialogParent parent) {
        this.window = window;
        this.parent = parent;
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        return parent;
    }

    @Override
    @NotNull
    public Set getPaths() {
        return Collections.singleton(window.getDataSource().getRepository());
    }
}
