/*
 * Hands out the application's images by name through the resource manager. image(name) prefixes
 * the application image path, and get(name, iconSet) prefixes the icon set's directory. ERROR and
 * EDIT_MESSAGE are fetched once, when the class is initialized. Each accessor method asks the
 * resource manager again on every call, so whether an image is reused depends on the manager.
 * Several accessors ask for the same name, so they give whatever the manager returns for that
 * name.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The images of the application by name, loaded once from the image path; subclasses add the
 * images they load themselves. A missing image file gives a blank image.
 */
public abstract class ImageHolder {

    /**
     * A compile-time constant, so the static image fields can use it during class initialization.
     * The name is appended as is, e.g. image("app") asks for "/images/gitapp/app" with no
     * extension added here.
     */
    private static final String IMAGE_PATH = "/images/gitapp/";

    /** The error symbol. */
    public static final Image ERROR = image("error");

    /** The image of the edit-message action. */
    public static final Image EDIT_MESSAGE = image("edit-message");

    /**
     * Protected so subclasses can add their own images; every member here is static.
     */
    protected ImageHolder() {
    }

    /** The image of the name from the application's image path. */
    @NotNull
    protected static Image image(@NotNull String name) {
        return ResourceManager.getInstance().getImage(IMAGE_PATH + name);
    }

    /** The image of the name from the icon set's directory. */
    @NotNull
    public static Image get(@NotNull String name, @NotNull IconSet iconSet) {
        // The name is appended to the directory string with no separator added here.
        return ResourceManager.getInstance().getImage(iconSet.getResourceDirectory() + name);
    }

    /** The information symbol of the platform. */
    @NotNull
    public static Image getInfo() {
        // The platform icon comes from the resource manager, not from the image path.
        return ResourceManager.getInstance().getInfoIcon();
    }

    @NotNull
    public static Image getAppIcon() {
        return image("app");
    }

    @NotNull
    public static Image waiting() {
        return image("waiting");
    }

    @NotNull
    public static Image updateIcon() {
        return image("update");
    }

    @NotNull
    public static Image subdirectoryFiles() {
        return image("subdirectory-files");
    }

    @NotNull
    public static Image stashIcon() {
        return image("stash");
    }

    @NotNull
    public static Image showDirectories() {
        return image("show-directories");
    }

    @NotNull
    public static Image revert() {
        return image("revert");
    }

    @NotNull
    public static Image pushFirstIcon() {
        return image("push-first");
    }

    @NotNull
    public static Image pullFirstIcon() {
        return image("pull-first");
    }

    @NotNull
    public static Image merge() {
        // Asks for the same name, "merge", as getMergeIcon.
        return image("merge");
    }

    @NotNull
    public static Image gitLabIcon() {
        return image("gitlab");
    }

    @NotNull
    public static Image gitLabSmallIcon() {
        return image("gitlab-small");
    }

    @NotNull
    public static Image gitLabLargeIcon() {
        return image("gitlab-large");
    }

    @NotNull
    public static Image getResetIcon() {
        return image("reset");
    }

    @NotNull
    public static Image getPushIcon() {
        return image("push");
    }

    @NotNull
    public static Image getNoProviderImage() {
        return image("no-provider");
    }

    @NotNull
    public static Image getMergeIcon() {
        return image("merge");
    }

    @NotNull
    public static Image getGitHubIcon() {
        return image("github");
    }

    @NotNull
    public static Image getGitHubSmallIcon() {
        return image("github-small");
    }

    @NotNull
    public static Image getGitHubLargeIcon() {
        return image("github-large");
    }

    @NotNull
    public static Image getDefault() {
        // Asks for the same name, "default", as getDefaultIcon.
        return image("default");
    }

    @NotNull
    public static Image getDefaultIcon() {
        return image("default");
    }

    @NotNull
    public static Image getCommitIcon() {
        return image("commit");
    }

    @NotNull
    public static Image getClearIcon() {
        return image("clear");
    }

    @NotNull
    public static Image getCheckoutIcon() {
        return image("checkout");
    }

    @NotNull
    public static Image getBitbucketIcon() {
        // Asks for the same name as bitbucketIcon; the small and large variants are duplicated in
        // the same way.
        return image("bitbucket");
    }

    @NotNull
    public static Image getBitbucketSmallIcon() {
        return image("bitbucket-small");
    }

    @NotNull
    public static Image getBitbucketLargeIcon() {
        return image("bitbucket-large");
    }

    @NotNull
    public static Image bitbucketIcon() {
        return image("bitbucket");
    }

    @NotNull
    public static Image bitbucketSmallIcon() {
        return image("bitbucket-small");
    }

    @NotNull
    public static Image bitbucketLargeIcon() {
        return image("bitbucket-large");
    }

    @NotNull
    public static Image commitIcon() {
        // Asks for the same name, "commit", as getCommitIcon.
        return image("commit");
    }

    @NotNull
    public static Image cherryPickIcon() {
        return image("cherry-pick");
    }

    @NotNull
    public static Image cherryPick() {
        // Asks for the same name, "cherry-pick", as cherryPickIcon.
        return image("cherry-pick");
    }

    @NotNull
    public static Image backout() {
        return image("backout");
    }

    @NotNull
    public static Image get() {
        // The no-argument get gives the "ignore" image, unlike get(name, iconSet), which looks up
        // a name in an icon set.
        return image("ignore");
    }
}
