package norterex;

/**
 * Icons of the changes of a file in the working tree; an icon whose image is missing draws
 * nothing.
 */
public enum WorkTreeIcons implements IconSource {
    UNTRACKED("untracked"),
    MODIFIED("modified"),
    ADDED("added"),
    DELETED("deleted"),
    CHANGED("changed");

    private final String imageName;
    private EventHandler icon;

    WorkTreeIcons(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            icon = StateIcon.load("/images/wt-change/" + imageName);
        }
        return icon;
    }
}
