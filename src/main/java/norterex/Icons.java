/*
 * Holds three application images in static fields that loadIcons fills. Each getter returns null
 * until loadIcons has run.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class Icons extends ImageHolder {
    private static Image submodulesIcon;

    private static Image workingTreeIcon;

    private static Image logGraphIcon;

    public static void loadIcons() {
        submodulesIcon = loadIcon("submodules");
        workingTreeIcon = loadIcon("working-tree");
        logGraphIcon = loadIcon("log-graph");
    }

    public static Image getSubmodulesIcon() {
        return submodulesIcon;
    }

    public static Image getWorkingTreeIcon() {
        return workingTreeIcon;
    }

    public static Image getLogGraphIcon() {
        return logGraphIcon;
    }

    private static Image loadIcon(String name) {
        // Every name is resolved under the same image folder through the shared resource manager.
        return ResourceManager.getInstance().getImage("/images/gitapp/" + name);
    }
}
