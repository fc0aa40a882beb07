package com.miratra.dvcs.transport.ssh;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * The connect timeout of the built-in SSHJ client, in seconds.
 */
@QPropDescI(key = "ssh.connectTimeout", def = 10, needsRestart = false, desc = "The connect timeout in s for the built-in SSHJ-SSH client.")
final class ConnectTimeoutProperty extends IntProperty {
}
