package com.miratra.dvcs.transport.ssh;

/**
 * Which SSH client connections use: the built-in one or the system's ssh command.
 */
public interface SshClientPreference {

    boolean isBuiltinClient();
}
