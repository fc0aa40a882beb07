/*
 * Runnable whose run shows an information notice, titled with the product name, that tells the
 * user to drop a file onto the window or use Investigate | Open.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Run when the DeepGit window becomes active: tells the user once how to start an investigation.
 */
final class StartupAction implements Runnable {
    @NotNull
    private final DeepGitContext services;
    @NotNull
    private final DialogParent parent;

    StartupAction(@NotNull DeepGitContext services, @NotNull DialogParent parent) {
        this.services = services;
        this.parent = parent;
    }

    @Override
    public void run() {
        // The two string keys and both nulls go straight to Dialogs.showNotice, so whether the
        // notice can be dismissed for good depends on that method.
        Dialogs.showNotice(SWT.ICON_INFORMATION,
                "sgDeepGitGettingStarted",
                ProductInfo.getName(),
                "Drop a file onto this window or use Investigate | Open to see who changed which line.",
                null,
                null,
                "deepgit-getting-started",
                parent);
    }
}
