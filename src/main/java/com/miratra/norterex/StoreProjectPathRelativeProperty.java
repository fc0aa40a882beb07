package com.miratra.norterex;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Type of the storeProjectPathRelativeToApplicationRoot setting that ApplicationSettings reads.
 */
class StoreProjectPathRelativeProperty extends @QPropDescB(key = "storeProjectPathRelativeToApplicationRoot", def = false, desc = "If set to `true`, repository paths are stored relative to the NorteRex install location (only used on Windows, useful for portable bundles).") BoolProp {
}
