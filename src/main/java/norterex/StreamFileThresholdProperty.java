package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Integer property core.jgit.streamFileThreshold in MB, 50 to 2000, default 50.
 */
class StreamFileThresholdProperty
extends @QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 2000, def = 50, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") IntProperty {
    StreamFileThresholdProperty() {
    }
}
