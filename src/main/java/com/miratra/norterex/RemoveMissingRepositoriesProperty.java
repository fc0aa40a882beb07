package com.miratra.norterex;

import com.miratra.q.core.prop.BoolProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Type of the repositories.removeMissing setting that ApplicationSettings reads.
 */
class RemoveMissingRepositoriesProperty extends @QPropDescB(key = "repositories.removeMissing", def = false, desc = "Set to `true` to check for the existence of the known repositories on startup and remove them in case they can't be found.") BoolProp {
}
