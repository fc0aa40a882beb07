package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An icon given by the resource path of its image; the image is loaded when the icon is first
 * drawn.
 */
public final class IconDescriptor implements IconSource, ActionItem {

    @NotNull
    private final String path;
    private EventHandler icon;

    public IconDescriptor(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            icon = StateIcon.load(path);
        }
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconDescriptor && path.equals(((IconDescriptor) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
