package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.UserInfo;

import org.jetbrains.annotations.NotNull;

import norterex.Dialogs;

/**
 * Answers the questions a JSch session asks while connecting, e.g. whether to trust an unknown
 * host key, in the owner's window. Passwords are not asked here: the credentials are set on the
 * session before it connects.
 */
final class JschHostCheckerUI implements UserInfo {
    @NotNull
    private final SshClientFactory owner;

    JschHostCheckerUI(@NotNull SshClientFactory owner) {
        this.owner = owner;
    }

    @Override
    public String getPassphrase() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public boolean promptPassword(String message) {
        return false;
    }

    @Override
    public boolean promptPassphrase(String message) {
        return false;
    }

    /** Without a window nothing is trusted. */
    @Override
    public boolean promptYesNo(String message) {
        return owner.parentWindow != null
               && Dialogs.confirm("sgSshClientJschQuestion", "SSH Host Key", message, null, "Yes", false, owner.parentWindow);
    }

    @Override
    public void showMessage(String message) {
        if (owner.parentWindow != null) {
            Dialogs.showInfo("sgSshClientJschMessage", "SSH", message, null, false, owner.parentWindow);
        }
    }
}
