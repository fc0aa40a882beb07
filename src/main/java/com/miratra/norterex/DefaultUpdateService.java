/*
 * Provides the host's update actions. The menu item's action takes the active window as the dialog
 * parent, switches the host's updater to interactive mode and calls check. check passes the
 * updater's own check to the execute method of the host's diff service.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionBase;
import norterex.DialogParent;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.ResourceManager;
import norterex.UpdateService;

/**
 * The host's update service: a check asked for by the user runs at once and reports its result.
 */
final class DefaultUpdateService implements UpdateService {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.update");

    private final NorteRexHost host;

    DefaultUpdateService(@NotNull NorteRexHost host) {
        this.host = host;
    }

    @Override
    @NotNull
    public ActionBase newWindowAction() {
        return new ActionBase("New Window") {
            @Override
            protected void execute() {
                host.getGitService().getStatus(null, null, true);
            }
        };
    }

    @Override
    @NotNull
    public ActionBase createMenuItem() {
        return new ActionBase("Check for Update...") {
            @Override
            protected void execute() {
                final DialogParent parent = ResourceManager.getInstance().getActiveWindow();
                // Set before check is called, so the queued check already sees interactive mode
                // for this request from the user.
                host.updater.setInteractive(true);
                check(LOG, parent);
            }
        };
    }

    /**
     * The check asks the update manager, on a worker thread.
     */
    @Override
    public void check(@NotNull JdkLogger logger, @NotNull DialogParent parent) {
        // The lambda captures logger and parent, so the check reports to the window that was
        // active when the check was asked for.
        host.getDiffService().execute(() -> host.updater.check(logger, parent));
    }
}
