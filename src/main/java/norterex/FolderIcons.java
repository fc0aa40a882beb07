package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of folders in file lists, in the variants for open and for linked folders; an icon whose
 * image is missing draws nothing.
 */
public enum FolderIcons {
    folder("folder");

    private final String imageName;
    private final EventHandler[] icons = new EventHandler[4];

    FolderIcons(String imageName) {
        this.imageName = imageName;
    }

    /**
     * @param open   the folder is shown expanded
     * @param linked the folder is a link (a submodule or symbolic link)
     */
    @NotNull
    public synchronized EventHandler getIcon(boolean open, boolean linked) {
        final int index = (open ? 1 : 0) + (linked ? 2 : 0);
        if (icons[index] == null) {
            icons[index] = StateIcon.load("/images/file/" + imageName + (open ? "-open" : "") + (linked ? "-link" : ""));
        }
        return icons[index];
    }
}
