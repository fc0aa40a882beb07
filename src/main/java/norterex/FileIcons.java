package norterex;

/**
 * Icons of files in file lists; an icon whose image is missing draws nothing.
 */
public enum FileIcons implements IconSource {
    file("file");

    private final String imageName;
    private EventHandler icon;

    FileIcons(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            icon = StateIcon.load("/images/file/" + imageName);
        }
        return icon;
    }
}
