package com.miratra.git.core.executable;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Adds the Git binary's directory to the PATH of invoked commands, e.g. so Git-LFS is found.
 */
class AddBinDirectoryToPathProp extends @QPropDescB(key = "executable.addBinDirectoryToPath", def = false, needsRestart = false, desc = "Set to `true` to add the Git binary's bin-directory to the PATH; this may be required to run Git-LFS which is not on the PATH.") BoolProp {
}
