package com.miratra.git.core.executable;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Turns on GIT_TRACE for invoked Git commands.
 */
class TraceLoggingProp extends @QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)") BoolProp {
}
