package com.miratra.dvcs.transport.ssh;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * The read timeout of the built-in SSH client, in seconds.
 */
@QPropDescI(key = "ssh.readTimeout", def = 3600, needsRestart = false, desc = "The read timeout in s for the built-in SSH client.")
final class ReadTimeoutProperty extends IntProperty {
}
