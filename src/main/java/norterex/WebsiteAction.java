/*
 * Opens the product website in a browser. Its title and description strings are built once, when
 * the class initializes, from the product name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WebsiteAction extends BrowseUrlAction {
    public static final String websiteTitle = ProductInfo.getProductName() + " Website";
    private static final String websiteDescription = "Open the " + ProductInfo.getProductName() + " website.";

    public static ActionBase createWebsiteAction(DialogParent owner) {
        // Constructing the action directly skips the title and description set here, so this
        // factory is the way to get a complete action.
        final ActionBase action = new WebsiteAction(owner);
        action.setTitle(websiteTitle);
        action.setDescription(websiteDescription);
        return action;
    }

    public WebsiteAction(@NotNull DialogParent owner) {
        super(null, "http://www.vendor.example/app", "Open Browser", owner);
    }
}
