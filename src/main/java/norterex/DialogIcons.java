/*
 * Hands out dialog header images: each static method asks the shared ResourceManager instance for
 * the image under a fixed resource path, while dialogInfo only holds a path, and the private
 * constructor keeps the class from being instantiated.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The header images of dialogs.
 */
public final class DialogIcons {

    /** The resource path of the information image. */
    public static final String dialogInfo = "/images/gitapp/dialog-info";

    private DialogIcons() {
    }

    @NotNull
    public static Image commitIcon() {
        return ResourceManager.getInstance().getImage("/images/gitapp/dialog-commit");
    }

    @NotNull
    public static Image getCheckoutIcon() {
        return ResourceManager.getInstance().getImage("/images/gitapp/dialog-checkout");
    }

    @NotNull
    public static Image gitFlow() {
        return ResourceManager.getInstance().getImage("/images/gitapp/dialog-gitflow");
    }
}
