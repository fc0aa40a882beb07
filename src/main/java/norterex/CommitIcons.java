package norterex;

/**
 * Icons of the changes of a file in a commit; an icon whose image is missing draws nothing.
 */
public enum CommitIcons implements IconSource {
    UNTRACKED("untracked"),
    MODIFIED("modified"),
    ADDED("added"),
    DELETED("deleted"),
    RENAMED("renamed"),
    REWRITTEN("rewritten"),
    COPIED("copied"),
    MODE_CHANGED("mode-changed");

    private final String imageName;
    private EventHandler icon;

    CommitIcons(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            icon = StateIcon.load("/images/commit-change/" + imageName);
        }
        return icon;
    }
}
